package ks.cm.antivirus.neweng.cloud;

/**
 * The cloud's answer for one file. Result code 0 means answered; risk level 1 unknown, 2 and 3
 * the cloud's grades, 4 a forced virus; result type 3 is a risk hit.
 */
public class ScanBatchResult {
    /** Answer for a file the cloud did not answer. */
    public static final int CODE_NO_ANSWER = -1;

    private final int resultCode;
    private final int riskLevel;
    private final int resultType;
    private final String name;
    /** The status key (hex bits) of the answer. */
    public String statusKey;
    public String riskLevelCode;
    public String repairUrl;

    public ScanBatchResult(int resultCode, int riskLevel, int resultType, String name) {
        this.resultCode = resultCode;
        this.riskLevel = riskLevel;
        this.resultType = resultType;
        this.name = name;
    }

    public int getResultCode() {
        return resultCode;
    }

    /** The readable name of what was found, empty for none. */
    public String getVirusName() {
        return name;
    }

    public int getRiskLevel() {
        return riskLevel;
    }

    public int getResultType() {
        return resultType;
    }
}
