/*
 * Handles the result dialog's Copy button: reports the click with the constant 3, dismisses the
 * dialog, runs the decode result's action 0 and then calls the listener's onCopy if one is set.
 */
package ks.cm.antivirus.qrcode;

import android.view.View;

import ks.cm.antivirus.qrcode.result.DecodeResult;
import ks.cm.antivirus.task.QrcodeResultReport;

class CopyClickListener implements View.OnClickListener {

    final QrResultDialog resultDialog;
    final DecodeResult result;
    
    public CopyClickListener(QrResultDialog resultDialog, DecodeResult result) {
        this.resultDialog = resultDialog;
        this.result = result;
    }
    
    @Override
    public void onClick(final View v) {
        // Cleared first, as with Back, so ResultDismissListener does not report this dismiss
        // again.
        resultDialog.resultShown = false;
        new QrcodeResultReport(resultDialog.scanType, resultDialog.state, (byte) 3, resultDialog.riskLevel, resultDialog.getElapsedTime(), resultDialog.scene, result.getRawResult().getBarcodeFormat()).report();
        resultDialog.dialog.dismiss();
        result.performAction(0);
        if (resultDialog.listener != null) {
            resultDialog.listener.onCopy();
        }
    }

}
