/*
 * Asks the system picker for an image, resolves the picked item to a file path and decodes a
 * barcode from that file with ZXing on a background thread. onCreate starts the pick, and
 * onActivityResult reads the path and starts the worker. decodeLocalPicture previews the picture,
 * records any hit in the history and shows it in a QrResultDialog on the UI thread. Every failure
 * ends in showDecodeFailedDialog, which finishes the activity when dismissed. headingForBrowser
 * ties the result dialog to the lifecycle: once set, onStop schedules a toast and the next
 * onResume closes the screen.
 */
package ks.cm.antivirus.qrcode;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.security_qrcode.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import ks.cm.antivirus.qrcode.history.HistoryManager;
import ks.cm.antivirus.qrcode.result.DecodeResult;
import ks.cm.antivirus.qrcode.result.ResultItemFactory;
import ks.cm.antivirus.task.QrcodeResultReport;
import ks.cm.antivirus.ui.AlertDialogView;

/**
 * Lets the user pick a local picture and decodes the code in it.
 */
public class LocalImageActivity extends Activity{
    
	private static final String TAG = "LocalImageActivity";
	/**
	 * Set when the result dialog is dismissed. onStop reads it to schedule the toast and onResume
	 * reads it to close the screen, then clears it.
	 */
	boolean headingForBrowser;
	
	/**
	 * Request code that onActivityResult matches to recognise the picker's answer.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
    
	ImageView selectedImageView;  
	
	private HistoryManager historyManager;
	private Bitmap selectedBitmap;
	/**
	 * Shared by every instance. Memory and disk caching are both off, so each display reads the
	 * picture file again, and exact scaling is used for the target view.
	 */
	static final DisplayImageOptions mDisplayOptions = (new DisplayImageOptions.Builder())
			.cacheInMemory(false)
			.cacheOnDisk(false)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intl_qr_local_image_layout);
		initView();
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
		// If no installed activity can handle a pick from external storage, the same intent is
		// pointed at internal storage instead. The pick is started either way.
		List<ResolveInfo> extList = getPackageManager().queryIntentActivities(i, 0);
		if (extList == null || extList.size() == 0) {
			i.setData(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		}

		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}

	private void initView(){
		selectedImageView = (ImageView)findViewById(R.id.selected_pic);
		selectedImageView.setVisibility(View.GONE);  
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Coming back to the foreground after the result dialog set the flag closes this screen.
		// Otherwise the flag is cleared and a new HistoryManager is made on every resume.
		if(headingForBrowser){
			finish();
		}
		headingForBrowser = false;
		
		historyManager = new HistoryManager(this);
	}
	
    @Override
    protected void onStop(){
    	super.onStop();
    	if(headingForBrowser){
			// The toast is posted on the image view after CaptureActivity's delay, so it appears
			// after this screen has stopped.
			selectedImageView.postDelayed(new Runnable(){
				@Override
				public void run(){
					showCustomToast();
				}
			}, CaptureActivity.SHOW_SAFE_WEB_TOAST_DELAY);
		}
    }
	
    final void showCustomToast(){
    	final View layout = getLayoutInflater().inflate(R.layout.intl_qr_toast_layout, null);
    	final TextView content = (TextView)layout.findViewById(R.id.toast_content);
    	content.setText(R.string.intl_qr_safe_url_open_toast);
    	
    	final Toast toast = new Toast(getApplicationContext());
    	toast.setDuration(Toast.LENGTH_LONG);
    	toast.setView(layout);
    	toast.show();
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		Cursor cursor = null;
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful pick that carries data goes on. A cancelled pick or any other request
		// finishes the activity.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK &&
				null != data) {
			Toast.makeText(this, R.string.intl_qr_picture_scan, Toast.LENGTH_SHORT).show();
			Uri selectedImage = data.getData();
			
			// The picked URI is resolved to a file path through the DATA column of the cursor's
			// first row.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			
			try {
				cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// The path is copied into a String before the finally block closes the cursor, so
				// the worker thread never touches the cursor.
				final String path = cursor.getString(columnIndex); 
				
				// Decoding runs off the UI thread, and the worker posts its own UI work back.
				new Thread(new Runnable(){
					@Override
					public void run(){
						decodeLocalPicture(path);
					}
				}).start();
				
			} catch (Exception e) {
				// No cursor, no row or no path column: nothing can be decoded.
				e.printStackTrace();
				showDecodeFailedDialog();
			} finally{
				if(cursor != null){
					cursor.close();
				}
			}
			
		}else{
			finish();//no picture is selected
		}
	}
	
	/**
	 * Runs on the worker thread. Every exit other than a successful decode calls
	 * showDecodeFailedDialog, and the finally block closes the input stream whatever happens.
	 */
	final void decodeLocalPicture(final String path){
		if(path != null){
			InputStream input = null;
			try {
			input = new FileInputStream(path);
			selectedBitmap = BitmapFactory.decodeStream(input);
			
			// If decodeStream returns null for a file that is not an image, this call throws and
			// lands in the general catch.
			int width = selectedBitmap.getWidth();
			int height = selectedBitmap.getHeight();
			// Holds one ARGB int per pixel. A 1000 by 800 picture gives 800000 ints, about 3.2 MB,
			// on top of the bitmap itself.
			int pix[] = new int[width * height];  
			selectedBitmap.getPixels(pix, 0, width, 0, 0, width, height);  
			
			// The preview is shown on the UI thread while decoding goes on here.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					ImageLoader.getInstance().displayImage("file://" + path, selectedImageView, mDisplayOptions);
					selectedImageView.setVisibility(View.VISIBLE);  
				}}
			);
				
			// ZXing turns the ARGB pixels into luminance, and the global histogram binarizer
			// reduces that to black and white. The reader is limited to the formats from
			// getDecodeHints.
			RGBLuminanceSource source = new RGBLuminanceSource(width, height, pix);  
			BinaryBitmap binaryBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));  
			MultiFormatReader reader = new MultiFormatReader();  
			reader.setHints(getDecodeHints());
				try {  
					// decodeWithState keeps the hints set above instead of resetting them for this
					// call.
					Result result = reader.decodeWithState(binaryBitmap); 
					if(result != null){
						final DecodeResult decodeResult = ResultItemFactory.create(LocalImageActivity.this, result);
						// A hit is stored in history with SafetyLevel.Other before the dialog is
						// shown.
						historyManager.addHistory(result, decodeResult, SafetyLevel.Other);
						runOnUiThread(new Runnable(){
						@Override
						public void run() {
							showDecodedDialog(decodeResult);
						}
						});
						
					}else{
						showDecodeFailedDialog();
					}
				}catch (ReaderException re) {  
					showDecodeFailedDialog();
					return;
				}
			}catch (Exception ex) {  
				ex.printStackTrace();
				showDecodeFailedDialog();
				return;
			}catch (OutOfMemoryError oom) {
				// A picture too large for the bitmap and its pixel array also fails.
				showDecodeFailedDialog();
				return;
		    }finally{
		    	try {
					if(input != null){
						input.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		}else{
			// No file path, such as for a picture kept in the cloud.
			showDecodeFailedDialog();
		}
	}
	
	/**
	 * Builds the hint map that limits decoding to SupportedFormats.FORMATS, copied into a new
	 * EnumSet first.
	 */
	private Map<DecodeHintType, Object> getDecodeHints(){
		final Map<DecodeHintType, Object> hints = 
				new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        Collection<BarcodeFormat> decodeFormats = 
        		EnumSet.noneOf(BarcodeFormat.class);
        
        decodeFormats.addAll(SupportedFormats.FORMATS);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        return hints;
	}


	/**
	 * The dialog gets the HistoryManager made in onResume. Opening the result finishes this
	 * screen, and dismissing the dialog sets headingForBrowser so the next resume closes it.
	 */
	public void showDecodedDialog(DecodeResult result){
		QrResultDialog dialog = new QrResultDialog(
				(byte) 2,
				this,
				historyManager,
				new ScanActionListener(){

					@Override
					public void onCopy() {}

					@Override
					public void onBack() {}

					@Override
					public void onOpen() {
						finish();
					}

					@Override
					public void onDismiss() {
						headingForBrowser = true;
					}
		});
		dialog.showResult(result);
	}

	//This may be called by IO thread
	private void showDecodeFailedDialog(){
		// Everything here is posted to the UI thread because the callers include the decode
		// worker.
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				final AlertDialogView dialog = AlertDialogView.create(
						LocalImageActivity.this,
						R.layout.intl_qr_result_dialog);
				
				final View view = getLayoutInflater().inflate(
						R.layout.intl_qr_custom_layout, null);
				dialog.reset();
				dialog.setCustomView(view);
				
				TextView tv = (TextView)view
						.findViewById(R.id.result_icon);
				tv.setText(R.string.iconfont_medium_picture);
				
				tv = (TextView)view.findViewById(R.id.custom_title);
				tv.setText(R.string.intl_qr_picture_scan_fail);
				
				TextView content1 = 
						(TextView)view.findViewById(R.id.major_content);
				content1.setText(R.string.intl_qr_picture_scan_fail_content);
				content1.setVisibility(View.VISIBLE);
				
				TextView content2 = 
						(TextView)view.findViewById(R.id.minor_content);
				content2.setVisibility(View.GONE);
				
				TextView content3 = 
						(TextView)view.findViewById(R.id.additional_content);
				content3.setVisibility(View.GONE);
				
				// The flag starts true and only the OK button clears it, so the dismiss listener
				// can tell OK apart from any other way of closing, such as the back key. The
				// activity finishes either way.
				isClickBackKey = true;
				dialog.setButtonVisibility(false, true);
				
				dialog.setNegativeButtonText(R.string.intl_antiharass_btn_ok);
				dialog.setNegativeButtonListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						isClickBackKey = false;
						// The OK report differs from the other dismiss report only in its third
						// code. The dismiss that follows then finds the flag cleared and sends no
						// second report.
						new QrcodeResultReport(
								(byte) 14, 
								(byte) 4,
								(byte) 6,
								(byte) 7,
								0,
								(byte) 2,
								null).report();
						dialog.dismiss();
					}
				});
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						if(isClickBackKey){
							new QrcodeResultReport(
								(byte) 14, 
								(byte) 4,
								(byte) 5,
								(byte) 7,
								0,
								(byte) 2,
								null).report();
						}
						finish();
					}
				});
				dialog.show();
				// Showing the dialog sends a report of its own, again differing only in the third
				// code.
				new QrcodeResultReport(
						(byte) 14, 
						(byte) 4,
						(byte) 1,
						(byte) 7,
						0,
						(byte) 2,
						null).report();
			}
		});
	}
	
	/**
	 * Written and read only inside the failure dialog's callbacks, all on the UI thread.
	 */
	boolean isClickBackKey;
}
