package ks.cm.antivirus.neweng.scandb;

import android.os.HandlerThread;

/**
 * Writes scan records on its own thread, in the order they are handed in.
 */
class ScanRecordWriter {
    private final ScanDbHandler handler;

    ScanRecordWriter(ScanDbManager manager) {
        HandlerThread thread = new HandlerThread("ScanRecordWriter");
        thread.start();
        handler = new ScanDbHandler(manager, thread.getLooper());
    }

    void write(ScanRecord record) {
        if (record != null) {
            handler.obtainMessage(1, record).sendToTarget();
        }
    }

}
