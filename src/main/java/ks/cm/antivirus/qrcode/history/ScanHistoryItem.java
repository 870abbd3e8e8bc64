package ks.cm.antivirus.qrcode.history;

import com.google.zxing.Result;

import ks.cm.antivirus.qrcode.SafetyLevel;

/**
 * One stored scan: its record id, the result rebuilt with its original time, and its safety level.
 */
public class ScanHistoryItem {
    private final int id;
    private final Result result;
    private SafetyLevel safetyLevel;

    ScanHistoryItem(int id, Result result, SafetyLevel safetyLevel) {
        this.id = id;
        this.result = result;
        this.safetyLevel = safetyLevel;
    }

    public int getId() {
        return id;
    }

    public Result getResult() {
        return result;
    }

    public SafetyLevel getSafetyLevel() {
        return safetyLevel;
    }

    /** Changes the copy in memory only; HistoryManager.saveResult stores it. */
    public void setSafetyLevel(SafetyLevel safetyLevel) {
        this.safetyLevel = safetyLevel;
    }
}
