/*
 * Ends the link check as timed out when it runs before a safety result. Under the result dialog's
 * lock it sets loadingDone, so a later SafetyResultCallback result is dropped, sets state 2, and
 * turns the dialog into a retry card. The reload icon reports its click and calls checkUrl again
 * with the same content. History receives the result with level Timeout.
 */
package ks.cm.antivirus.qrcode;

import android.view.View;
import android.widget.TextView;

import com.alterel.security_qrcode.R;

import ks.cm.antivirus.common.util.DeviceInfo;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.qrcode.result.DecodeResult;
import ks.cm.antivirus.task.QrcodeResultReport;
import ks.cm.antivirus.task.QrcodeUrlContentReport;

class TimeoutRunnable implements Runnable {
    final QrResultDialog resultDialog;
    final TextView loadingView;
    final TextView loadingBorderBg;
    final DecodeResult result;
    final String content;
    
    TimeoutRunnable(QrResultDialog resultDialog, TextView loadingView, TextView loadingBorderBg, DecodeResult result, String content) {
        this.resultDialog = resultDialog;
        this.loadingView = loadingView;
        this.loadingBorderBg = loadingBorderBg;
        this.result = result;
        this.content = content;
    }
    
    public void run() {
        synchronized (resultDialog) {
            // State 1 means SafetyResultCallback has already taken the result, so the timeout does
            // nothing.
            if (resultDialog.state == 1) {
                return;
            }
            resultDialog.loadingDone = true;
            resultDialog.state = 2;
            // Fixes endTime at one second after startTime rather than reading the clock.
            resultDialog.endTime = resultDialog.startTime + 1000L;
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
            loadingBorderBg.setVisibility(View.GONE);
            resultDialog.resultIcon.setText(R.string.iconfont_reload);
            resultDialog.resultIcon.startAnimation(resultDialog.iconAnimation);
            resultDialog.resultIcon.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // 结果图标点击事件处理
                    new QrcodeResultReport((byte) 1,
                            (byte) 2, (byte) 2,
                            (byte) 7, resultDialog.getElapsedTime(), resultDialog.scene,result.getRawResult().getBarcodeFormat()).report();                  
                    resultDialog.checkUrl(content, result);
                }});
            resultDialog.titleText.setText(R.string.intl_qr_checking_card_timeout_title);
            resultDialog.majorContent.setText(R.string.intl_qr_checking_card_timeout_content);
            resultDialog.dialog.setButtonText(R.string.intl_qr_scanned_button_open);
            // With ask-before-open off, the dialog is shown here, and the report passes an elapsed
            // time of 0.
            if (!GlobalPref.getInstance().isAskBeforeOpenLink()) {
                new QrcodeResultReport(resultDialog.scanType, resultDialog.state, (byte) 1, resultDialog.riskLevel, 0, resultDialog.scene, result.getRawResult().getBarcodeFormat()).report();             
                resultDialog.dialog.show();
            }
            // The history still receives the result, with level Timeout.
            resultDialog.historyManager.saveResult(result.getRawResult(), result, SafetyLevel.Timeout);
            // The URL content report takes one constant when the device reports a network
            // connection and another when it does not.
            if (DeviceInfo.isNetworkConnected(resultDialog.activity)) {
                new QrcodeUrlContentReport((byte) 7, content).report();
            } else {
                new QrcodeUrlContentReport((byte) 8, content).report();
            }
        }
    }
}
