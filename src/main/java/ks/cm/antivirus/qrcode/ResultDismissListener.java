/*
 * Runs when the result dialog is dismissed. It reports the dismissal with the constant 5 only if
 * resultShown is still true, and calls the listener's onDismiss if one is set.
 */
package ks.cm.antivirus.qrcode;

import android.content.DialogInterface;

import ks.cm.antivirus.qrcode.result.DecodeResult;
import ks.cm.antivirus.task.QrcodeResultReport;

class ResultDismissListener implements DialogInterface.OnDismissListener {

    final QrResultDialog resultDialog;
    final DecodeResult result;
    
    public ResultDismissListener(QrResultDialog resultDialog, DecodeResult result) {
        this.resultDialog = resultDialog;
        this.result = result;
    }
    
    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Back and Copy clear resultShown before they dismiss, so only other dismissals reach this
        // report.
        if (resultDialog.resultShown) {
            new QrcodeResultReport(resultDialog.scanType, resultDialog.state, (byte) 5, resultDialog.riskLevel, resultDialog.getElapsedTime(), resultDialog.scene, result.getRawResult().getBarcodeFormat()).report();
        }
        if (resultDialog.listener != null) {
            resultDialog.listener.onDismiss();
        }
    }

}
