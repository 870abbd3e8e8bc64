/*
 * Receives the safety level of a scanned link and turns it into the dialog's result, racing the
 * TimeoutRunnable queued for the same check. Both sides lock on the result dialog: this side goes
 * on only if loadingDone is unset, and it then sets state 1, which makes the timeout return. A
 * result that wins cancels the timeout, stamps endTime and saves history. It then does one of
 * three things: runs the decode result's action 0 directly, shows the risk result in the dialog,
 * or, with ask-before-open set, shows it no sooner than one second after startTime.
 */
package ks.cm.antivirus.qrcode;

import android.view.View;
import android.widget.TextView;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.qrcode.result.DecodeResult;
import ks.cm.antivirus.task.QrcodeResultReport;
import ks.cm.antivirus.task.QrcodeUrlContentReport;

class SafetyResultCallback implements SafetyCallback{
    
    final QrResultDialog resultDialog;
    final Runnable timeoutTask;
    final DecodeResult result;
    final String content;
    final TextView loadingView;
    final TextView loadingBorderBg;
    public SafetyResultCallback(QrResultDialog resultDialog, Runnable timeoutTask, DecodeResult result, String content, TextView loadingView, TextView loadingBorderBg) {
        this.resultDialog = resultDialog;
        this.timeoutTask = timeoutTask;
        this.result = result;
        this.content = content;
        this.loadingView = loadingView;
        this.loadingBorderBg = loadingBorderBg;
    }
    
    @Override
    public void onResult(final SafetyLevel level) {
        // A failed check answers Timeout: the pending TimeoutRunnable shows that state when its
        // second is up.
        if (level == SafetyLevel.Timeout) {
            return;
        }
        synchronized (resultDialog) {
            if (resultDialog.loadingDone) {
                return;
            }
            // Set under the lock, so a timeout running now either sees it or has set loadingDone.
            resultDialog.state = 1;
            resultDialog.scanType = 2;
        }
        // Removes the timeout still queued on the content view; if it runs anyway, state 1 makes
        // it return.
        resultDialog.contentView.removeCallbacks(timeoutTask);
        resultDialog.endTime = System.currentTimeMillis();
        resultDialog.historyManager.saveResult(result.getRawResult(), result, level);
        // With ask-before-open off, a safe level bypasses the dialog, and any other level shows
        // the dialog with the risk result.
        if (!GlobalPref.getInstance().isAskBeforeOpenLink()) {
            if (level.equals(SafetyLevel.Safe)) {
                new QrcodeResultReport((byte) 1, (byte) 1, (byte) 7, (byte) 1, resultDialog.getElapsedTime(), resultDialog.scene, result.getRawResult().getBarcodeFormat()).report();            
                new QrcodeUrlContentReport((byte) 1, content).report();
                resultDialog.historyManager.saveResult(result.getRawResult(), result, SafetyLevel.Safe);
                // A safe result shows no dialog: any showing dialog is dismissed and action 0 runs
                // directly, on the UI thread like the listener.
                resultDialog.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (resultDialog.listener != null) {
                            resultDialog.listener.onOpen();
                        }
                        if (resultDialog.dialog.isShowing()) {
                            resultDialog.dialog.dismiss();
                        }
                        result.performAction(0);
                    }
                });
            } else {
                // runOnUiThread moves dialog.show and the view changes to the UI thread, whichever
                // thread delivers the result.
                resultDialog.activity.runOnUiThread(new Runnable() {
                    public void run() {
                            resultDialog.dialog.show();
                            loadingView.clearAnimation();
                            loadingView.setVisibility(View.GONE);
                            loadingBorderBg.setVisibility(View.GONE);
                            // mapRiskLevel is called before the reports below, which read
                            // riskLevel.
                            resultDialog.mapRiskLevel(level);
                            resultDialog.showRiskResult(level);
                            new QrcodeResultReport(resultDialog.scanType, resultDialog.state, (byte) 1, resultDialog.riskLevel, resultDialog.getElapsedTime(), resultDialog.scene, result.getRawResult().getBarcodeFormat()).report();
                            new QrcodeUrlContentReport(resultDialog.riskLevel, content).report();
                        }
                });
            }
        } else {
            resultDialog.mapRiskLevel(level);
            // The delay is startTime + 1000 minus now: with startTime 10000 and now 10300, the
            // result shows after 700 ms, so loading lasts about one second from startTime.
            resultDialog.contentView.postDelayed(new Runnable() {
                public void run() {
                    loadingView.clearAnimation();
                    loadingView.setVisibility(View.GONE);
                    loadingBorderBg.setVisibility(View.GONE);
                    resultDialog.showRiskResult(level);
                }
            }, resultDialog.startTime + 1000L - System.currentTimeMillis());
            // Sent at once, not when the delayed display runs.
            new QrcodeUrlContentReport(resultDialog.riskLevel, content).report();
        }                
    }

}
