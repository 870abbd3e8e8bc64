/*
 * Sends QR history card reports, each made of a result type code plus an event code. The event
 * codes are 1 for shown and cancel, 2 for click, 3 for action and 4 for finish. reportOnce keeps a
 * per-process memory of item ids already shown.
 */
package ks.cm.antivirus.qrcode;

import java.util.ArrayList;

import ks.cm.antivirus.task.QrcodeHistoryCardReport;

public class ScanReporter {

    /**
     * Created lazily on first call. Its callers use it from the UI thread.
     */
    private static ScanReporter instance = null;

    public static ScanReporter getInstance() {
        if (instance == null) {
            instance = new ScanReporter();
        }
        return instance;
    }

    private ArrayList<Integer> reportedIds;
    
    private ScanReporter() {
    	reportedIds = new ArrayList<Integer>();
    }

    
    /**
     * Uses the fixed result type 15, the same 15 sent when the timeout dialogs' OK button is
     * clicked.
     */
    public void reportCancel() {
        QrcodeHistoryCardReport qrcodeResultItemReport = new QrcodeHistoryCardReport(
                (byte) 15,
                (byte) 1);
        qrcodeResultItemReport.report();
    }
    
    public void reportOnce(int id, byte resultType) {
    	// Dedupes by item id in a list that lives as long as the singleton; indexOf boxes id and
    	// compares by value, with a linear search on each call.
    	if (reportedIds.indexOf(id) < 0) {
    		
            QrcodeHistoryCardReport qrcodeResultItemReport = new QrcodeHistoryCardReport(
            		resultType,
                    (byte) 1);
            qrcodeResultItemReport.report();
    		
    		reportedIds.add(id);
    	}
    }
    
    public void reportClick(byte resultType) {
        QrcodeHistoryCardReport qrcodeResultItemReport = new QrcodeHistoryCardReport(
                resultType,
                (byte) 2);
        qrcodeResultItemReport.report();
    }
    
    public void reportAction(byte resultType) {
        QrcodeHistoryCardReport qrcodeResultItemReport = new QrcodeHistoryCardReport(
                resultType,
                (byte) 3);
        qrcodeResultItemReport.report();
    }
    
    public void reportFinish(byte resultType) {
        QrcodeHistoryCardReport qrcodeResultItemReport = new QrcodeHistoryCardReport(
                resultType,
                (byte) 4);
        qrcodeResultItemReport.report();
    }
}
