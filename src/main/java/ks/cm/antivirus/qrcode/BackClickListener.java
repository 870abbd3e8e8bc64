/*
 * Handles the result dialog's Back button: reports the click with the constant 4, dismisses the
 * dialog, then calls the listener's onBack if a listener is set.
 */
package ks.cm.antivirus.qrcode;

import android.view.View;

import ks.cm.antivirus.qrcode.result.DecodeResult;
import ks.cm.antivirus.task.QrcodeResultReport;

class BackClickListener implements View.OnClickListener {

    final QrResultDialog resultDialog;
    final DecodeResult result;
    
    public BackClickListener(QrResultDialog resultDialog, DecodeResult result) {
        this.resultDialog = resultDialog;
        this.result = result;
    }
    
    @Override
    public void onClick(final View v) {
        // ResultDismissListener reports only while resultShown is true, so clearing it first keeps
        // the dismiss from adding a second report for this click.
        resultDialog.resultShown = false;
        new QrcodeResultReport(resultDialog.scanType, resultDialog.state, (byte) 4, resultDialog.riskLevel, resultDialog.getElapsedTime(), resultDialog.scene, result.getRawResult().getBarcodeFormat()).report();
        resultDialog.dialog.dismiss();
        if (resultDialog.listener != null) {
            resultDialog.listener.onBack();
        }
    }

}
