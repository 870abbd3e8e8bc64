package ks.cm.antivirus.neweng.scandb;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Applies scan records posted as messages, running on the thread of the given Looper.
 */
class ScanDbHandler extends Handler {
    final ScanDbManager scanManager;

    public ScanDbHandler(ScanDbManager paramScanDbManager, Looper paramLooper) {
        super(paramLooper);
        this.scanManager = paramScanDbManager;
    }

    @Override
    public void handleMessage(Message paramMessage) {
        // Only message code 1 is acted on; every other code is ignored.
        switch (paramMessage.what) {
        case 1:
            ScanRecord localScanRecord = (ScanRecord) paramMessage.obj;
            if (localScanRecord != null && (localScanRecord.incremental) && (!localScanRecord.replaceExisting)
                    && (localScanRecord.virusType == 0)) {
                // keep the stored record and only take over the new virus info
                ScanRecord localScanRecord2 = this.scanManager
                        .queryByPackage(localScanRecord.pkgName);
                // When the package has no stored row, the incoming record is written unchanged.
                if (localScanRecord2 != null) {
                    localScanRecord2.virusName = localScanRecord.virusName;
                    localScanRecord2.virusType = localScanRecord.virusType;
                    localScanRecord = localScanRecord2;
                }
            }
            // Deletes first because insertRecord never replaces an existing row, so this record
            // becomes the package's entry.
            this.scanManager.deleteByPackage(localScanRecord.pkgName);
            this.scanManager.insertRecord(localScanRecord);
            break;
        default:
            break;
        }
    }
}
