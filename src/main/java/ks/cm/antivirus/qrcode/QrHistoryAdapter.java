/*
 * Shows saved QR scan results as cards and lets the user open them, re-check them or select
 * several at once. getView builds each card from the item's decoded result and its stored
 * SafetyLevel. Web-link results that report themselves checkable but not yet checked get a verdict
 * layout; every other result gets a content layout. Selection lives in selectedStates, a list
 * parallel to items, with selectedCount as its running total; the constructor and setItems rebuild
 * both. A re-check runs UrlChecker on a worker thread while a dialog spins, races a one-second
 * timeout under the adapter's lock, and on success saves the level and redraws.
 */
package ks.cm.antivirus.qrcode;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alterel.security_qrcode.R;
import com.google.zxing.Result;
import com.google.zxing.client.result.URIParsedResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ks.cm.antivirus.common.util.DateHelper;
import ks.cm.antivirus.common.util.DeviceInfo;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.qrcode.history.HistoryManager;
import ks.cm.antivirus.qrcode.history.ScanHistoryItem;
import ks.cm.antivirus.qrcode.result.DecodeResult;
import ks.cm.antivirus.qrcode.result.ResultItemFactory;
import ks.cm.antivirus.qrcode.result.UriResult;
import ks.cm.antivirus.task.QrcodeHistoryReport;
import ks.cm.antivirus.ui.AlertDialogView;

public class QrHistoryAdapter extends BaseAdapter {

	/**
	 * Must be non-null when passed to the constructor or setItems, because both call size() on it;
	 * each index matches the same index in selectedStates.
	 */
	List<ScanHistoryItem>	items;
	/**
	 * One animation instance shared by every check dialog this adapter opens.
	 */
	private RotateAnimation spinAnimation;
	Activity	activity;

	HistoryManager historyManager;
	
	/**
	 * Handshake flags for the current security check, read and written only under the adapter's
	 * lock: whichever of the result callback and the timeout sets its flag first makes the other
	 * do nothing.
	 */
	boolean			resultReceived;
	boolean			checkFinished;
	/**
	 * Wall-clock start of the current check, used to keep the dialog up until one second has
	 * passed.
	 */
	long			checkStartTime;
	
	/**
	 * One flag per item, in the same order; reset to all false whenever the list is replaced.
	 */
	List<Boolean> selectedStates;
	private boolean selectionMode;
	private RefreshListener refreshListener;
	/**
	 * Number of true entries in selectedStates, kept in step by the row click handler and
	 * selectAll rather than recounted.
	 */
	int selectedCount;
	
	public QrHistoryAdapter(List<ScanHistoryItem> items, Activity activity, RefreshListener refreshListener) {
		this.items = items;
		selectedStates = new ArrayList<Boolean>();
		for (int i = 0; i < this.items.size(); i++) {
			selectedStates.add(false);
		}
		selectedCount = 0; 
		this.activity = activity;
		selectionMode = false;
		this.refreshListener = refreshListener;
		
		historyManager = new HistoryManager(activity);
		
		// Ten full turns (3600 degrees) about the view's centre over 4500 ms, so 450 ms a turn.
		spinAnimation = new RotateAnimation(0f, 3600, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		spinAnimation.setDuration(4500);
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (getItem(position) == null)
			return null;


		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent using the application context; the holder is attached as
			// the tag at the end of getView, so a recycled row takes the else branch.
			convertView = LayoutInflater.from(MobileDubaApplication.getInstance()).inflate(R.layout.intl_qr_history_listitem, null);
			
			View backgroundLayout = convertView.findViewById(R.id.layout_hole_bg);
			TextView iconView = (TextView)convertView.findViewById(R.id.result_icon);
			TextView titleView = (TextView)convertView.findViewById(R.id.custom_title);
			TextView majorView = (TextView)convertView.findViewById(R.id.major_content);
			TextView minorView = (TextView)convertView.findViewById(R.id.minor_content);
			TextView additionalView = (TextView)convertView.findViewById(R.id.additional_content);
			ToggleButton checkBox = (ToggleButton) convertView.findViewById(R.id.select_box);
			TextView actionBtn = (TextView)convertView.findViewById(R.id.actionBtn);
			View timeDivider = convertView.findViewById(R.id.time_divider);
			TextView timeStamp = (TextView)convertView.findViewById(R.id.time_stamp);
			TextView checkBtn = (TextView)convertView.findViewById(R.id.checkBtn);
			View btnDivider = convertView.findViewById(R.id.btn_divider);
			
			holder = new ViewHolder(this);
			holder.backgroundLayout = backgroundLayout;
			holder.iconView = iconView;
			holder.titleView = titleView;
			holder.majorView = majorView;
			holder.minorView = minorView;
			holder.additionalView = additionalView;
			holder.checkBox = checkBox;
			holder.actionButton = actionBtn;
			holder.divider = timeDivider;
			holder.timeStamp = timeStamp;
			holder.checkButton = checkBtn;
			holder.bottomDivider = btnDivider;
			
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// A recycled row keeps whatever visibility its previous item left, so the optional views
		// are hidden first and each branch below shows only what it fills.
		holder.majorView.setVisibility(View.GONE);
		holder.minorView.setVisibility(View.GONE);
		holder.additionalView.setVisibility(View.GONE);
		holder.bottomDivider.setVisibility(View.GONE);
		holder.checkButton.setVisibility(View.GONE);
		
		ScanHistoryItem item = (ScanHistoryItem)getItem(position);
		Result result = item.getResult();
		SafetyLevel level = item.getSafetyLevel();
		// Wraps the raw scan result in an object that supplies this row's icon, texts, button
		// label, report code and open action.
		final DecodeResult decodeResult = ResultItemFactory.create(activity, result);
		
	    boolean networkUrl = false;
	    if (needsDateHeader(position)) {
	        holder.divider.setVisibility(View.VISIBLE);
	        holder.timeStamp.setText(DateHelper.formatDate(result.getTimestamp()));
	    } else {
	        holder.divider.setVisibility(View.GONE);
	    }
	    
		// Only web addresses that are checked online (not local ones) get the safety-level
		// layout. Everything else shows the decoded content.
		networkUrl = decodeResult instanceof UriResult && ((UriResult)decodeResult).isSecurityCheckable() && !((UriResult)decodeResult).isSecurityChecked();
		
		if (networkUrl) {
			holder.iconView.setText(decodeResult.getIconText());
			// The link text is read from the parsed URI result, so this branch relies on
			// decodeResult being a UriResult whose parsed form is a URIParsedResult.
			holder.additionalView.setText(((URIParsedResult)decodeResult.getParsedResult()).getURI());
			holder.additionalView.setVisibility(View.VISIBLE);
			// Other is drawn exactly like Safe.
			if (level == SafetyLevel.Safe || level == SafetyLevel.Other) {
				holder.iconView.setBackgroundResource(R.drawable.circle_bg_safe);
				holder.titleView.setText(R.string.intl_qr_checking_card_result_safe_title);
				holder.actionButton.setText(R.string.intl_qr_scanned_button_open);
				holder.actionButton.setTextColor(activity.getResources().getColor(R.color.intl_dialog_button_text_color_green));
			}
			else if (level == SafetyLevel.Financial) {
				holder.iconView.setBackgroundResource(R.drawable.circle_bg_risky_light);
				holder.titleView.setText(R.string.intl_qr_checking_card_result_risk_finance_title);
				holder.actionButton.setText(R.string.intl_qr_scanned_button_open_still);
				holder.actionButton.setTextColor(activity.getResources().getColor(R.color.gen_rickyorange));
			}
			else if (level == SafetyLevel.Medical) {
				holder.iconView.setBackgroundResource(R.drawable.circle_bg_risky_light);
				holder.titleView.setText(R.string.intl_qr_checking_card_result_risk_medical_title);
				holder.actionButton.setText(R.string.intl_qr_scanned_button_open_still);
				holder.actionButton.setTextColor(activity.getResources().getColor(R.color.gen_rickyorange));
			}
			else if (level == SafetyLevel.Porn) {
				holder.iconView.setBackgroundResource(R.drawable.circle_bg_risky_light);
				holder.titleView.setText(R.string.intl_qr_checking_card_result_adult_title);
				holder.actionButton.setText(R.string.intl_qr_scanned_button_open_still);
				holder.actionButton.setTextColor(activity.getResources().getColor(R.color.gen_rickyorange));
			}
			else if (level == SafetyLevel.Danger) {
				holder.iconView.setBackgroundResource(R.drawable.circle_bg_danger_light);
				holder.titleView.setText(R.string.intl_qr_checking_card_result_risk_bad_title);
				holder.actionButton.setText(R.string.intl_qr_scanned_button_open_still);
				holder.actionButton.setTextColor(activity.getResources().getColor(R.color.intl_dialog_button_text_color_red));
			}
			else if (level == SafetyLevel.Timeout) {
                // Timeout is the only level that shows the re-check button and its divider, and
                // its icon is a reload glyph instead of the result's own.
                holder.bottomDivider.setVisibility(View.VISIBLE);
                holder.checkButton.setVisibility(View.VISIBLE);
                holder.checkButton.setTextColor(activity.getResources().getColor(R.color.intl_junk_scan_text_disable));
				holder.iconView.setText(R.string.iconfont_reload);
				holder.iconView.setBackgroundResource(R.drawable.circle_bg_safe);
				holder.titleView.setText(R.string.intl_qr_checking_card_timeout_title);
				holder.actionButton.setText(R.string.intl_qr_scanned_button_open);
				holder.actionButton.setTextColor(activity.getResources().getColor(R.color.intl_dialog_button_text_color_normal));
			}
		}
		else {
			holder.iconView.setText(decodeResult.getIconText());
			holder.iconView.setBackgroundResource(R.drawable.circle_bg_safe);
			holder.titleView.setText(decodeResult.getTitle());
			// Each content line appears only when non-empty, so a result with just a title leaves
			// all three hidden.
			if (!TextUtils.isEmpty(decodeResult.getMajorContent())) {
				holder.majorView.setText(decodeResult.getMajorContent());
				holder.majorView.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(decodeResult.getMinorContent())) {
				holder.minorView.setText(decodeResult.getMinorContent());
				holder.minorView.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(decodeResult.getAdditionalContent())) {
				holder.additionalView.setText(decodeResult.getAdditionalContent());
				holder.additionalView.setVisibility(View.VISIBLE);
			}
			holder.actionButton.setText(decodeResult.getButtonText());
			holder.actionButton.setTextColor(activity.getResources().getColor(R.color.intl_dialog_button_text_color_green));
		}
		
		// In selection mode a tap on the card toggles its entry instead of opening it, and both
		// buttons are greyed and made unclickable.
		if (selectionMode) {
			holder.checkBox.setChecked(selectedStates.get(position));
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.backgroundLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Flipping the flag and adjusting the count together keeps selectedCount equal
					// to the number of true flags; with 2 of 5 selected, tapping an unselected row
					// makes it 3. notifyDataSetChanged then redraws the check box.
					boolean isChecked = selectedStates.get(position);
					if (isChecked) {
						selectedCount--;
					}
					else {
						selectedCount++;
					}						
					selectedStates.set(position, !isChecked);
					notifyDataSetChanged();
					notifyRefresh();
				}
				
			});
			holder.actionButton.setClickable(false);
			holder.actionButton.setTextColor(activity.getResources().getColor(R.color.default_disabled));
			holder.checkButton.setClickable(false);
			holder.checkButton.setTextColor(activity.getResources().getColor(R.color.default_disabled));
		}
		else {
			holder.checkBox.setVisibility(View.GONE);
			// setOnClickListener also makes a view clickable again, which undoes
			// setClickable(false) left on a recycled row from selection mode.
			if (networkUrl && level == SafetyLevel.Timeout) {
				// re-check
				
				holder.actionButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
		                ScanReporter.getInstance().reportFinish(decodeResult.getReportCode());
		                reportAndOpen(decodeResult);
					}
				});					
				// For a timed-out link the action button opens it anyway, while the check button
				// and the card body start a new security check.
				View.OnClickListener checkClickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
		                ScanReporter.getInstance().reportAction(decodeResult.getReportCode());
		                
						showSecurityCheckDialog(position, result, decodeResult);
					}
				};
				holder.checkButton.setOnClickListener(checkClickListener);						
				holder.backgroundLayout.setOnClickListener(checkClickListener);
			}
			else {
				// Every other row opens its result from either the action button or the card.
				View.OnClickListener openListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
		                ScanReporter.getInstance().reportClick(decodeResult.getReportCode());
		                reportAndOpen(decodeResult);						
					}
				};
				holder.actionButton.setOnClickListener(openListener);		
				holder.backgroundLayout.setOnClickListener(openListener);		
			}
		}
		
        // reportOnce reports each item id at most once per process, so redraws while scrolling do
        // not repeat it; timed-out links report the fixed code 14 instead of the result's own
        // code.
        if (networkUrl && level == SafetyLevel.Timeout) {
        	ScanReporter.getInstance().reportOnce(item.getId(), (byte)14);
        }
        else {
        	ScanReporter.getInstance().reportOnce(item.getId(), decodeResult.getReportCode());		                	
        }
        
		// Set on every pass, including for recycled views, so the next recycle finds the holder.
		convertView.setTag(holder);
		
		return convertView;
	}

	/**
	 * Sends the history report with code 4, then runs the result's action at index 0.
	 */
	private void reportAndOpen(final DecodeResult decodeResult) {
        QrcodeHistoryReport resultItemActionReport = new QrcodeHistoryReport((byte) 4);
        resultItemActionReport.report();

        decodeResult.performAction(0);
	}

	/**
	 * Compares the calendar day (year and day of year) of two neighbouring items, in the device's
	 * default time zone.
	 * Out-of-range positions get no header.
	 */
	private boolean needsDateHeader(int position) {
	    if (items == null) return false;
	    if (position >= items.size()) return false;
	    // The first item always starts a new day group.
	    if (position == 0) return true;
	    
	    Calendar cal = Calendar.getInstance();
	    
	    cal.setTimeInMillis((items.get(position)).getResult().getTimestamp());
	    // Year times 1000 plus day of year gives one number per calendar day; because day of year
	    // is at most 366, day 366 of one year (year*1000+366) stays below day 1 of the next
	    // (year*1000+1001).
	    int curDay = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
	    
	    cal.setTimeInMillis((items.get(position - 1)).getResult().getTimestamp());
	    int prevDay = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
	    
	    
	    // Only neighbours are compared, so each day gets a single header only if the list keeps
	    // same-day items next to each other.
	    return curDay != prevDay;
	}
	
	/**
	 * Takes effect only on rows drawn after this call.
	 */
	public void setSelectionMode(boolean mode) {
		selectionMode = mode;
	}
	
	/**
	 * Returns the live list itself, and writing to it directly leaves selectedCount unchanged.
	 */
	public List<Boolean> getSelectedStates() {
		return selectedStates;
	}
	
	public void selectAll(boolean select) {
		if (select) {
			selectedCount = selectedStates.size();
		}
		else {
			selectedCount = 0;
		}
		
		for (int i = 0; i < selectedStates.size(); i++) {
			selectedStates.set(i, select);
		}
		
		// Only the refresh listener is told; the adapter's own observers are not notified here.
		notifyRefresh();
	}
	
	final void notifyRefresh() {
		// Called without a null check, so the listener passed to the constructor must be non-null
		// by the time selection changes.
		refreshListener.refresh();
	}
	
	final void showSecurityCheckDialog(final int pos, final Result result, final DecodeResult decodeResult) {
		// When offline no check starts, and the timeout dialog is shown straight away.
		if (!DeviceInfo.isNetworkConnected(activity)) {
			showTimeoutDialog();
		}
		else {
			final AlertDialogView securityCheckDialog = AlertDialogView.create(activity, R.layout.intl_qr_result_dialog);
			final View contentView = activity.getLayoutInflater().inflate(R.layout.intl_qr_custom_layout, null);
			securityCheckDialog.init();
			securityCheckDialog.setButtonVisibility(false, false);
			securityCheckDialog.setContentView(contentView);
			
			final TextView iconView = (TextView) contentView.findViewById(R.id.result_icon);
			iconView.setText(R.string.iconfont_link);
			final TextView loadingBg = (TextView) contentView.findViewById(R.id.loading_bg);
			loadingBg.setVisibility(View.VISIBLE);
			final TextView loadingCursor = (TextView) contentView.findViewById(R.id.loading_cursor);
			loadingCursor.setVisibility(View.VISIBLE);
			// The spinner runs until the result path or the timeout path clears it.
			loadingCursor.startAnimation(spinAnimation);
			final TextView titleView = (TextView) contentView.findViewById(R.id.custom_title);
			titleView.setText(decodeResult.getTitle());
			final TextView majorView = (TextView) contentView.findViewById(R.id.major_content);
			majorView.setText(R.string.intl_qr_security_checking);
			majorView.setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.minor_content).setVisibility(View.GONE);
			contentView.findViewById(R.id.additional_content).setVisibility(View.GONE);
			
			// The flags live on the adapter and are shared by every check, so they are reset
			// before each new one.
			checkFinished = false;
			resultReceived = false;
			checkStartTime = System.currentTimeMillis();
			// Fires one second after posting unless the result callback removes it first; it turns
			// the dialog into a failure message with a dismiss button and reports a cancel.
			final Runnable timeoutRunnable = new Runnable() {
				
				@Override
				public void run() {
					synchronized (QrHistoryAdapter.this) {
						if (!resultReceived) {
							checkFinished = true;
							loadingCursor.clearAnimation();
							loadingCursor.setVisibility(View.GONE);
							loadingBg.setVisibility(View.GONE);
							iconView.setText(R.string.iconfont_reload);
							titleView.setText(R.string.intl_qr_checking_card_timeout_title);
							majorView.setText(R.string.intl_qr_history_security_check_fail_content);
							securityCheckDialog.setButtonVisibility(true, false);
							securityCheckDialog.setPositiveButtonText(R.string.intl_antiharass_btn_ok);
							securityCheckDialog.setPositiveButtonListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									ScanReporter.getInstance().reportClick((byte) 15);
									securityCheckDialog.dismiss();
								}
							});
							
							ScanReporter.getInstance().reportCancel();
						}
					}
				}
			};
			
			// The callback runs on UrlChecker's worker thread, so only the locked flag work and
			// the history and item updates happen there; the dialog work is posted back through
			// the view.
			UrlChecker.checkUrl(
					((URIParsedResult)decodeResult.getParsedResult()).getURI()
					, new SafetyCallback() {
						
				@Override
				public void onResult(final SafetyLevel level) {
					synchronized (QrHistoryAdapter.this) {
						if (!checkFinished) {
							resultReceived = true;
							// Removing the timeout stops it; if it has already run, checkFinished
							// is set and this whole block is skipped.
							contentView.removeCallbacks(timeoutRunnable);
							// The level is saved to history and also into the in-memory item, so
							// the redraw shows the new verdict.
							historyManager.saveResult(result, decodeResult, level);
							items.get(pos).setSafetyLevel(level);
							// keep the checking dialog up until one second after the check started
							contentView.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									// A result arriving at 300 ms gets a delay of 700 ms, so the
									// spinner stops and the dialog closes one second after the
									// check began.
									loadingCursor.clearAnimation();
									securityCheckDialog.dismiss();
									notifyDataSetChanged();
								}
							}, checkStartTime + 1000 - System.currentTimeMillis());
						}
					}
				}
			});
			// This gives the check one second before the timeout path wins the race.
			contentView.postDelayed(timeoutRunnable, 1000);
			securityCheckDialog.show();			
		}
	}
	

	private void showTimeoutDialog() {
        // Posted to the UI thread, so it can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialogView errHintDialog = AlertDialogView.create(activity,R.layout.intl_qr_result_dialog);
                View dialogView = activity.getLayoutInflater().inflate(R.layout.intl_qr_custom_layout, null);

                errHintDialog.init();
                errHintDialog.setContentView(dialogView);

                ((TextView) dialogView.findViewById(R.id.result_icon)).setText(R.string.iconfont_reload);
				((TextView) dialogView.findViewById(R.id.custom_title)).setText(R.string.intl_qr_checking_card_timeout_title);
				TextView contentText = (TextView) dialogView.findViewById(R.id.major_content);
				contentText.setText(R.string.intl_qr_history_security_check_fail_content);
				contentText.setVisibility(View.VISIBLE);
				dialogView.findViewById(R.id.minor_content).setVisibility(View.GONE);
				dialogView.findViewById(R.id.additional_content).setVisibility(View.GONE);
                
                
                errHintDialog.setButtonVisibility(true, false);
                errHintDialog.setPositiveButtonText(R.string.intl_antiharass_btn_ok);
                errHintDialog.setPositiveButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	ScanReporter.getInstance().reportClick((byte)15);
                        errHintDialog.dismiss();
                    }
                });
                
                // Reports a cancel when the dialog appears, the same as the in-dialog timeout
                // path.
                ScanReporter.getInstance().reportCancel();
                errHintDialog.show();
            }
        });
	}
	
	/**
	 * With an empty list both values are 0, so isAllSelected and isNoneSelected are then both
	 * true.
	 */
	public boolean isAllSelected() {
		return selectedCount == selectedStates.size();
	}
	
	public boolean isNoneSelected() {
		return selectedCount == 0;
	}
	
	/**
	 * Replaces the list, resets every flag to false and the count to 0, then redraws; items must
	 * not be null.
	 */
	public void setItems(List<ScanHistoryItem> items) {
		this.items = items;
		selectedStates.clear();
		for (int i = 0; i < this.items.size(); i++) {
			selectedStates.add(false);
		}
		selectedCount = 0;
		notifyDataSetChanged();
	}
}
