package ks.cm.antivirus.neweng.scandb;

import org.json.JSONObject;

/**
 * One row of the scan_data table. The cloud verdict details have no column of their own: they
 * travel as JSON in cloudExtStr (packExtras before a save, unpackExtras after a load).
 */
public class ScanRecord {
    public String pkgName;
    public String appName;
    public String apkPath;
    public String signMd5;
    public String cloudCode;
    public String batteryCode;
    public String localCode;
    public String cloudExtStr;
    public String localExtStr;
    public String virusName;
    public long white;
    public long adLastTime;
    public long priLastTime;
    public long jaldanoLastTime;
    public long cloudScanTime;
    public long detailTime;
    public long lastScanInstallTime;
    public long installTime;
    public short virusType;
    public int adVer;
    public int jaldanoVer;
    public int versionCode;
    /** Keep the stored row and take over only the virus info (ScanDbHandler). */
    public boolean incremental;
    public boolean replaceExisting;
    /** Stores a virusType of 2 as 4, which marks a forced virus. */
    public boolean escalateVirusType;

    public String cloudVirusName;
    public int riskLevel;
    public String riskName;
    public String cve;
    public String srsId;
    public String repairType;
    public int repairFlag;
    public String repairUrl;
    public String url;
    public long fileModifiedTime;
    public int sysVersionMajor;
    public int sysVersionMinor;

    public void packExtras() {
        try {
            JSONObject o = new JSONObject();
            o.put("cloudVirusName", cloudVirusName).put("riskLevel", riskLevel).put("riskName", riskName)
                    .put("cve", cve).put("srsId", srsId).put("repairType", repairType)
                    .put("repairFlag", repairFlag).put("repairUrl", repairUrl).put("url", url)
                    .put("fileModifiedTime", fileModifiedTime).put("sysVersionMajor", sysVersionMajor)
                    .put("sysVersionMinor", sysVersionMinor);
            cloudExtStr = o.toString();
        } catch (Exception e) {
        }
    }

    public void unpackExtras() {
        try {
            JSONObject o = new JSONObject(cloudExtStr);
            cloudVirusName = o.optString("cloudVirusName", null);
            riskLevel = o.optInt("riskLevel");
            riskName = o.optString("riskName", null);
            cve = o.optString("cve", null);
            srsId = o.optString("srsId", null);
            repairType = o.optString("repairType", null);
            repairFlag = o.optInt("repairFlag");
            repairUrl = o.optString("repairUrl", null);
            url = o.optString("url", null);
            fileModifiedTime = o.optLong("fileModifiedTime");
            sysVersionMajor = o.optInt("sysVersionMajor");
            sysVersionMinor = o.optInt("sysVersionMinor");
        } catch (Exception e) {
            // no or malformed extras: the fields keep their defaults
        }
    }
}
