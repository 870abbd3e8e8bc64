/*
 * Builds and drives the dialog that shows one decoded scan result. showResult wires the button and
 * dismiss listeners. It then either fills the views straight from the result, or, for a web URL
 * that needs a safety check, enters a loading state through checkUrl. checkUrl starts an
 * asynchronous UrlChecker lookup and a TimeoutRunnable that runs at once without network, or after
 * one second otherwise. Both helpers receive this dialog, so they can read and write its
 * package-private fields such as state, loadingDone, riskLevel and endTime. mapRiskLevel and
 * showRiskResult turn a SafetyLevel into a report code and into dialog text, icon background and
 * button colour.
 */
package ks.cm.antivirus.qrcode;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.alterel.security_qrcode.R;
import com.google.zxing.client.result.URIParsedResult;

import ks.cm.antivirus.common.util.DeviceInfo;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.qrcode.history.HistoryManager;
import ks.cm.antivirus.qrcode.result.DecodeResult;
import ks.cm.antivirus.qrcode.result.UriResult;
import ks.cm.antivirus.task.QrcodeResultReport;
import ks.cm.antivirus.task.QrcodeUrlContentReport;
import ks.cm.antivirus.ui.AlertDialogView;

public class QrResultDialog {
    
    /**
     * Set by the timeout (TimeoutRunnable), which makes SafetyResultCallback drop a later answer.
     * An answer that comes first sets state 1, which makes the timeout return.
     */
    boolean loadingDone;
    
    /**
     * Ten full turns (3600 degrees) over 4.5 seconds around the view's centre, played on the
     * loading cursor while a URL check is pending; no repeat count is set.
     */
    private RotateAnimation loadingAnimation;
    /**
     * One 500 ms decelerating turn whose listener is bound to this dialog.
     */
    RotateAnimation iconAnimation;
    
    /**
     * Set when checkUrl begins; getElapsedTime measures from here to endTime.
     */
    long startTime;
    long endTime;
    
    /**
     * This class sets 4 when showResult begins and 3 while a URL check is running.
     */
    byte state;
    
    AlertDialogView dialog;
    
    TextView titleText;
    TextView majorContent;
    private TextView minorContent;
    private TextView additionalContent;
    
    // 用于显示圆圈干叉图标
    TextView resultIcon; 
    
    View contentView;
    
    ScanActionListener listener;
    
    HistoryManager historyManager;
    
    /**
     * Passed unchanged into each result report.
     */
    byte scene;
    
    Activity activity;
    
    boolean resultShown;
    
    /**
     * Codes sent with the result report. checkUrl sets placeholders 1 and 7, and mapRiskLevel
     * replaces riskLevel once a SafetyLevel is known.
     */
    byte riskLevel;
    byte scanType;
    
    /**
     * Builds every view up front, so showResult can fill them straight away.
     */
    public QrResultDialog(byte scene, Activity activity, HistoryManager historyManager, ScanActionListener listener) {
        this.scene = scene;
        this.activity = activity;
        this.historyManager = historyManager;
        this.listener = listener;
        initViews();
    }
    
    private void initViews() {
        dialog = AlertDialogView.create(activity, R.layout.intl_qr_result_dialog);
        contentView = LayoutInflater.from(activity).inflate(R.layout.intl_qr_custom_layout, null);
        dialog.prepareCustomView();
        dialog.setContentView(contentView);
        
        resultIcon = (TextView)contentView.findViewById(R.id.result_icon);
        titleText = (TextView)contentView.findViewById(R.id.custom_title);
        
        majorContent = (TextView)contentView.findViewById(R.id.major_content);
        // The three content views start hidden; showResult reveals only those it gives text to, so
        // an empty field leaves no blank line.
        majorContent.setVisibility(View.GONE);
        minorContent = (TextView)contentView.findViewById(R.id.minor_content);
        minorContent.setVisibility(View.GONE);
        additionalContent = (TextView)contentView.findViewById(R.id.additional_content);
        additionalContent.setVisibility(View.GONE);
        
        dialog.setPositiveButtonText(R.string.intl_qr_scanned_button_copy);
        dialog.setNegativeButtonText(R.string.intl_qr_scanned_button_back);
        
        iconAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        iconAnimation.setDuration(500);
        iconAnimation.setInterpolator(new DecelerateInterpolator());
        iconAnimation.setAnimationListener(new ResultAnimationListener(this));
        
        loadingAnimation = new RotateAnimation(0, 3600, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(4500);
    }
    
    public void showResult(final DecodeResult result) {
        resultShown = true;
        state = 4;
        // The positive button runs the result's action, the negative one goes back; both report
        // and dismiss. Any other dismissal is reported by the dismiss listener.
        dialog.setPositiveButtonListener(new CopyClickListener(this, result));
        dialog.setNegativeButtonListener(new BackClickListener(this, result));
        dialog.setOnDismissListener(new ResultDismissListener(this, result));
        
        // 如果结果是需要检测安全性的网址
        boolean networkUrl = (result instanceof UriResult) && ((UriResult) result).isWebUrl() && !((UriResult) result).isLocalUrl();
        // 如果结果是本地识别的网址
        boolean localUrl = (result instanceof UriResult) && ((UriResult) result).isLocalUrl();
        
        // Here the title, icon and risk codes come from checkUrl and its helpers, not from the
        // result. majorContent is made visible for the checking text that checkUrl writes into it.
        if (networkUrl) {
             URIParsedResult uriResult = (URIParsedResult) result.getParsedResult();
            String url = uriResult.getURI();
            
            majorContent.setVisibility(View.VISIBLE);
            additionalContent.setText(url);
            additionalContent.setVisibility(View.VISIBLE);
            dialog.setPositiveButtonText(result.getButtonText());
            
            checkUrl(url, result);
            
        } else {
            // Without a safety check, the result itself supplies the report codes and every
            // visible text.
            scanType = result.getScanType();
            riskLevel = result.getRiskLevel();
            resultIcon.setText(result.getIconText());
            titleText.setText(result.getTitle());
            dialog.setPositiveButtonText(result.getButtonText());
            
            if (!TextUtils.isEmpty(result.getMajorContent())) {
                majorContent.setText(result.getMajorContent());
                majorContent.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(result.getMinorContent())) {
                minorContent.setText(result.getMinorContent());
                minorContent.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(result.getAdditionalContent())) {
                additionalContent.setText(result.getAdditionalContent());
                additionalContent.setVisibility(View.VISIBLE);
            }
            
            // A locally recognised URL gets its own content report, with code 6, in addition to
            // the result report below.
            if (localUrl) {
                new QrcodeUrlContentReport((byte) 6, ((URIParsedResult)result.getParsedResult()).getURI()).report();
            }
        }
        
        // The report is sent and the dialog shown here unless the result is a network URL and
        // ask-before-open is off. For example, a network URL with the preference off skips both in
        // this method.
        if (GlobalPref.getInstance().isAskBeforeOpenLink() || !networkUrl) {
            new QrcodeResultReport(scanType, (byte) 4, (byte) 1,
                    riskLevel, 0, scene, result.getRawResult().getBarcodeFormat()).report();

            dialog.show();
        }
    }
    
    /**
     * Enters the loading state: it sets the placeholder codes and state 3, records the start time,
     * shows the spinning ring with a link icon, and stops any icon animation still running.
     */
    void checkUrl(final String url, final DecodeResult result) {
        
        scanType = 1;
        riskLevel = 7;
        state = 3;
        startTime = System.currentTimeMillis();
        
        final TextView loadingBorderBg = (TextView)contentView.findViewById(R.id.loading_bg);
        loadingBorderBg.setVisibility(View.VISIBLE);
        final TextView loadingCursor = (TextView)contentView.findViewById(R.id.loading_cursor);
        loadingCursor.setVisibility(View.VISIBLE);
        loadingCursor.startAnimation(loadingAnimation);
        resultIcon.setText(R.string.iconfont_link);
        resultIcon.setClickable(false); // 检查过程中,禁止用户跳转
        resultIcon.clearAnimation();
        
        titleText.setText(R.string.intl_qr_scanned_title_url);
        majorContent.setText(R.string.intl_qr_security_checking);
        
        // Reset before either path starts, so a flag left by an earlier check cannot make this
        // check's answer be dropped.
        loadingDone = false;
        
        // 无网络时立即执行;否则1秒后网址检查仍未返回时执行,结束加载状态
        final TimeoutRunnable timeoutRunnable = new TimeoutRunnable(this, loadingCursor, loadingBorderBg, result, url);
        
        if (!DeviceInfo.isNetworkConnected(activity)) {
            // runOnUiThread runs the timeout at once when already on the UI thread, and otherwise
            // queues it there.
            activity.runOnUiThread(timeoutRunnable);
        } else {
            UrlChecker.checkUrl(url, new SafetyResultCallback(this, timeoutRunnable, result, url, loadingCursor, loadingBorderBg));
            // Posting to contentView puts the timeout on the UI thread 1000 ms after the lookup
            // was started, so it races the callback.
            contentView.postDelayed(timeoutRunnable, 1000);
        }
    }
    
    /**
     * Financial gives 3 and Danger gives 5. Any other level, null included, leaves riskLevel as it
     * was, for example the placeholder 7 from checkUrl.
     */
    void mapRiskLevel(SafetyLevel safeLevel) {
        if (safeLevel == SafetyLevel.Safe) {
            riskLevel = 1;
        } else if (safeLevel == SafetyLevel.Financial) {
            riskLevel = 3;
        } else if (safeLevel == SafetyLevel.Medical) {
            riskLevel = 4;
        } else if (safeLevel == SafetyLevel.Porn) {
            riskLevel = 2;
        } else if (safeLevel == SafetyLevel.Danger) {
            riskLevel = 5;
        }
    }
    
    /**
     * Safe keeps the default icon background and button colour and offers a plain open. The three
     * risky levels use a light risky background, orange text and open-still, and Danger uses the
     * danger background with red text. Any other level changes nothing.
     */
    final void showRiskResult(SafetyLevel safeLevel) {
        if (safeLevel == SafetyLevel.Safe) {
            titleText.setText(R.string.intl_qr_checking_card_result_safe_title);
            majorContent.setText(R.string.intl_qr_checking_card_result_safe_content);
            dialog.setPositiveButtonText(R.string.intl_qr_scanned_button_open);
        } else if (safeLevel == SafetyLevel.Financial) {
            resultIcon.setBackgroundResource(R.drawable.circle_bg_risky_light);
            titleText.setText(R.string.intl_qr_checking_card_result_risk_finance_title);
            majorContent.setText(R.string.intl_qr_checking_card_result_risk_finance_content);
            dialog.setPositiveButtonText(R.string.intl_qr_scanned_button_open_still);
            dialog.setPositiveButtonTextColor(getColor(R.color.gen_rickyorange));
        } else if (safeLevel == SafetyLevel.Medical) {
            resultIcon.setBackgroundResource(R.drawable.circle_bg_risky_light);
            titleText.setText(R.string.intl_qr_checking_card_result_risk_medical_title);
            majorContent.setText(R.string.intl_qr_checking_card_result_risk_medical_content);
            dialog.setPositiveButtonText(R.string.intl_qr_scanned_button_open_still);
            dialog.setPositiveButtonTextColor(getColor(R.color.gen_rickyorange));
        } else if (safeLevel == SafetyLevel.Porn) {
            resultIcon.setBackgroundResource(R.drawable.circle_bg_risky_light);
            titleText.setText(R.string.intl_qr_checking_card_result_adult_title);
            majorContent.setText(R.string.intl_qr_checking_card_result_adult_content);
            dialog.setPositiveButtonText(R.string.intl_qr_scanned_button_open_still);
            dialog.setPositiveButtonTextColor(getColor(R.color.gen_rickyorange));
        } else if (safeLevel == SafetyLevel.Danger) {
            resultIcon.setBackgroundResource(R.drawable.circle_bg_danger_light);
            titleText.setText(R.string.intl_qr_checking_card_result_risk_bad_title);
            majorContent.setText(R.string.intl_qr_checking_card_result_risk_bad_content);
            dialog.setPositiveButtonText(R.string.intl_qr_scanned_button_open_still);
            dialog.setPositiveButtonTextColor(getColor(R.color.intl_dialog_button_text_color_red));
        }
    }
    
    /**
     * Returns 0 unless endTime is after startTime, for example while endTime is still 0. A start
     * of 1000 and an end of 1750 give 750.
     */
    final int getElapsedTime() {
        if (endTime > startTime) {
            return (int)(endTime - startTime);
        } else {
            return 0;
        }
    }
    
    private int getColor(int color) {
        return activity.getResources().getColor(color);
    }
}
