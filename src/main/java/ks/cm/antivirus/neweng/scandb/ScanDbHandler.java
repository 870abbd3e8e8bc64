/*
 * Runs on the Looper passed in. For message 1 it replaces the stored row for the record's package:
 * ScanDbManager deletes by package name, then inserts. An incremental record that has
 * replaceExisting unset and virusType 0 is merged first: the stored record is reused and takes
 * only the new virus name and type.
 */
package ks.cm.antivirus.neweng.scandb;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ScanDbHandler extends Handler {
    final ScanDbManager scanManager;

    public ScanDbHandler(ScanDbManager manager, Looper looper) {
        super(looper);
        this.scanManager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            ScanRecord record = (ScanRecord) msg.obj;
            // This branch requires virusType 0, so a merged record always ends up with virusType 0
            // and the incoming virusName. If no stored row exists, the incoming record is written
            // unchanged.
            if (record != null && (record.incremental) && (!record.replaceExisting)
                    && (record.virusType == 0)) {
                // keep the stored record and only take over the new virus info
                ScanRecord storedRecord = this.scanManager
                        .queryByPackage(record.pkgName);
                if (storedRecord != null) {
                    storedRecord.virusName = record.virusName;
                    storedRecord.virusType = record.virusType;
                    record = storedRecord;
                }
            }
            // Deleting first means this path leaves a single row for the package, whether or not
            // the merge happened.
            this.scanManager.deleteByPackage(record.pkgName);
            this.scanManager.insertRecord(record);
            break;
        default:
            break;
        }
    }
}
