/*
 * Lists saved scan history through a QrHistoryAdapter built over HistoryManager's items, in a
 * normal mode and an edit mode. The title bar's right button switches modes, and refreshView
 * redraws the screen from the mode and the item count; onResume also calls refreshView. In edit
 * mode, select-all toggles every row and delete opens a confirmation dialog. The listener handed
 * to the adapter keeps both edit-bar buttons in step with the selection. A confirmed deletion
 * updates the manager, reloads the adapter and returns to normal mode, and most user actions send
 * a QrcodeHistoryReport with their own action code.
 */
package ks.cm.antivirus.qrcode;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.security_qrcode.R;

import java.util.List;

import ks.cm.antivirus.qrcode.history.HistoryManager;
import ks.cm.antivirus.task.QrcodeHistoryReport;
import ks.cm.antivirus.ui.AlertDialogView;

/**
 * History records screen.
 */
public class HistoryActivity extends Activity implements View.OnClickListener{
	HistoryManager historyManager;
	QrHistoryAdapter historyAdapter;
	
	private static final int MODE_NORMAL = 0;
	private static final int MODE_EDIT = 1;
	
	/**
	 * Holds MODE_NORMAL or MODE_EDIT. Only gotoEditMode and gotoNormalMode change it; refreshView
	 * and the title-button click read it.
	 */
	private int mode;
	private View emptyHint;
	private ListView historyListView;
	
	private View editBar;
	TextView selectAllBtn;
	TextView deleteBtn;
	private TextView titleOperationTxt;
	private View operationBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.intl_qr_history_layout);
		initData();
		initView();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		report((byte) 2);
	}
	
	private void initData(){
		historyManager = new HistoryManager(this);
		mode = MODE_NORMAL;
		report((byte) 1);
	}
	
	private void initView(){
		historyListView = (ListView) findViewById(R.id.history_list);
		// The listener runs whenever the adapter calls refresh. It sets the select-all label by
		// whether every row is selected, and disables the delete button when none is.
		historyAdapter = new QrHistoryAdapter(historyManager.getItems(), 
				this, 
				new RefreshListener(){

			@Override
			public void refresh() {
				if(historyAdapter.isAllSelected()){
					selectAllBtn.setText(R.string.intl_qr_settings_history_list_edit_buttom3);
				}else{
					selectAllBtn.setText(R.string.intl_qr_settings_history_list_edit_buttom1);
				}

				if(historyAdapter.isNoneSelected()){
					deleteBtn.setClickable(false);
					deleteBtn.setTextColor(getResources().getColor(R.color.qrcode_dialog_content_color));
				}else{
					deleteBtn.setClickable(true);
					deleteBtn.setTextColor(getResources().getColor(R.color.intl_junk_scan_text_disable));
				}
            }
		});
		
		historyListView.setAdapter(historyAdapter);
		
		emptyHint = findViewById(R.id.empty_history_layout);
		
		View backBtn = findViewById(R.id.custom_title_layout_left);
		backBtn.setOnClickListener(this);
		
		operationBtn = findViewById(R.id.custom_title_layout_right);
		operationBtn.setOnClickListener(this);
		titleOperationTxt = (TextView)findViewById(R.id.custom_title_label_right);
		
		selectAllBtn = (TextView)findViewById(R.id.select_all_btn);
		selectAllBtn.setOnClickListener(this);
		
		deleteBtn = (TextView)findViewById(R.id.delete_btn);
		deleteBtn.setOnClickListener(this);
		// Nothing is selected when the screen opens, so delete starts disabled, using the same
		// colour the refresh listener uses for the none-selected case.
		deleteBtn.setClickable(false);
		deleteBtn.setTextColor(getResources().getColor(R.color.qrcode_dialog_content_color));
		
		editBar =findViewById(R.id.edit_bar);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		refreshView();
	}
	
	/**
	 * The result depends on two inputs, the adapter's item count and the mode. With zero items the
	 * title button becomes unclickable and the empty hint replaces the list. The mode decides
	 * whether the edit bar shows and whether rows are selectable.
	 */
	private void refreshView(){
		if(historyAdapter.getCount() > 0){
			operationBtn.setClickable(true);
			titleOperationTxt.setTextColor(
					getResources().getColor(R.color.intl_list_card_backgroud_color));
			historyListView.setVisibility(View.VISIBLE);
			emptyHint.setVisibility(View.GONE);
		}else{
			operationBtn.setClickable(false);
			titleOperationTxt.setTextColor(getResources().getColor(R.color.default_disabled));
			historyListView.setVisibility(View.GONE);
			emptyHint.setVisibility(View.VISIBLE);
		}
		
		if(mode == MODE_EDIT){
			editBar.setVisibility(View.VISIBLE);
			titleOperationTxt.setText(R.string.intl_qr_settings_history_list_buttom2);
			historyAdapter.setSelectionMode(true);
		}else{
			editBar.setVisibility(View.GONE);
			titleOperationTxt.setText(R.string.intl_qr_settings_history_list_buttom1);
			historyAdapter.setSelectionMode(false);
		}
		historyAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.delete_btn:
			report((byte) 6);
			showDeleteDialog();
			break;
		case R.id.select_all_btn:
			// Pressing select-all while every row is already selected clears all selections
			// instead, so the one button toggles.
			if(historyAdapter.isAllSelected()){
				report((byte) 11);
				historyAdapter.selectAll(false);
			}else{
				report((byte) 5);
				historyAdapter.selectAll(true);
			}
			// Rows are redrawn so their selection state matches the adapter after the change.
			historyAdapter.notifyDataSetChanged();
			break;
			
		case R.id.custom_title_layout_left:
			finish();
			break;
		case R.id.custom_title_layout_right:
			if(mode == MODE_EDIT){
				report((byte) 7);
				gotoNormalMode();
			}else{
				report((byte) 3);
				gotoEditMode();
			}
			break;
		default:
		}
	}
	
	private void gotoEditMode(){
		mode = MODE_EDIT;
		refreshView();
	}
	
	/**
	 * Selections are cleared before leaving edit mode, so the next edit session starts with
	 * nothing selected.
	 */
	final void gotoNormalMode(){
		mode = MODE_NORMAL;
		historyAdapter.selectAll(false);
		refreshView();
	}
	
	private void showDeleteDialog(){
		final AlertDialogView dialog = AlertDialogView.create(this, R.layout.intl_dialog_common);
		final View view = getLayoutInflater().inflate(R.layout.intl_qr_delete_dialog, null);
		dialog.reset();
		dialog.setCustomView(view);
		dialog.setPositiveButtonText(getString(R.string.intl_qr_settings_delete_window_buttom).
				toUpperCase());
		dialog.setPositiveButtonListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				report((byte) 10);
				dialog.dismiss();
			}
			
		});
		// The deletion sits on the negative button. The positive button only reports and
		// dismisses.
		dialog.setNegativeButtonText(getString(R.string.intl_qr_settings_history_list_edit_buttom2)
				.toUpperCase());
		dialog.setNegativeButtonListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				report((byte) 9);
				// When every row is selected, the whole history is cleared in one call rather than
				// item by item.
				if(historyAdapter.isAllSelected()){
					historyManager.clearAll();
				}else{
					List<Boolean> stateList = historyAdapter.getSelectedStates();
					// Indices run from last to first. If removeItem shifts the entries after i,
					// the lower indices still to be checked keep pointing at the same items.
					for(int i = stateList.size() - 1; i >= 0; --i){
						if(stateList.get(i)){
							historyManager.removeItem(i);
						}
					}
				}
				dialog.dismiss();
				// The adapter gets the manager's list again after deletion. gotoNormalMode then
				// clears selections and redraws.
				historyAdapter.setItems(historyManager.getItems());
				gotoNormalMode();
			}
			
		});
		dialog.show();
		report((byte) 8);
	}
	
	/**
	 * Each call builds a new QrcodeHistoryReport for the given action code and sends it at once.
	 */
	final void report(byte action){
		new QrcodeHistoryReport(action).report();
	}
}
