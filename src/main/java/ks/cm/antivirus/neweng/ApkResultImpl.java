/*
 * Holds the scan state of one app in public fields that other code fills in. isPrivacy and
 * isAdware derive verdicts from the attached data objects, and getScanResult decodes the cloud
 * status key. getScanRecord copies the fields into a ScanRecord, which persist saves through
 * ScanDbManager. writeToParcel writes a fixed subset of the fields in an order that the reader
 * must follow exactly.
 */
package ks.cm.antivirus.neweng;

import android.os.Parcel;
import android.text.TextUtils;

import ks.cm.antivirus.bitset.FilterConfig;
import ks.cm.antivirus.bitset.FilterProvider;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.neweng.DataImpl.AdwareDataImpl;
import ks.cm.antivirus.neweng.DataImpl.PriDataImpl;
import ks.cm.antivirus.neweng.DataImpl.VirusDataImpl;
import ks.cm.antivirus.neweng.scandb.ScanDbManager;
import ks.cm.antivirus.neweng.scandb.ScanRecord;

/**
 * The scan result of one installed app. The parcel layout is the one IApkResult.ApkResultCreator reads.
 */
public class ApkResultImpl implements IApkResult {
    public VirusDataImpl virusData;
    public AdwareDataImpl adwareData;
    public PriDataImpl privacyData;
    public PaymentDataImpl paymentData;

    public String packageName;
    /** The installed APK file. */
    public String path;
    /** MD5 of the APK file, the key of cloud queries. */
    public String digest;
    public String signature;
    public String label;
    public String versionName;
    public String cloudResult;
    public String description;
    public String source;
    public String riskName;
    public String cve;
    /** The cloud's status key: hex bits read by FilterProvider. */
    public String cloudVirusName;
    public String repairType;
    public String repairUrl;
    public String url;
    public String srsId;

    public int versionCode;
    public int category;
    public int riskLevel;
    public int scanType;
    public int forcedLevel;
    public int repairFlag;
    public int sysVersionMinor;
    public int sysVersionMajor;

    public long installTime;
    public long lastModified;
    public long fileModifiedTime;
    public long cloudQueryTime;
    public long scanTime;

    public boolean installed;
    public boolean ignored;
    public boolean forcedVirus;
    public boolean needsRecheck;
    public boolean newEntry;
    public boolean cloudRequested;
    /** Set once the cloud or the local engine has given a verdict. */
    public boolean scanned;
    /** Waits for a cloud batch. */
    public boolean pendingCloudQuery;
    /**
     * refreshVirusFlags sets this field and needReport; nothing in this class clears either of
     * them.
     */
    public boolean needSaveRecord;
    public boolean needReport;

    public ApkResultImpl() {
    }

    @Override
    public boolean isPrivacy() {
        // A null privacyData, or one that reports no types, means no privacy risk.
        return privacyData != null && privacyData.getTypes().length > 0;
    }

    @Override
    public boolean isAdware() {
        // A null adwareData gives false without consulting any flag.
        return adwareData != null && adwareData.isAdware();
    }

    @Override
    public DataInterface.IVirusData getVirusData() {
        return virusData;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getDigest() {
        return digest;
    }

    /** The cloud verdict decoded from cloudVirusName; null when there is none. */
    @Override
    public FilterConfig getScanResult() {
        // A NumberFormatException raised while parsing the key turns into null. Callers must
        // therefore check for null before calling isRisky on the result.
        try {
            return new FilterProvider(cloudVirusName).getConfig();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public PriDataImpl getPrivacyRisk() {
        return privacyData;
    }

    public AdwareDataImpl getAdwareResult() {
        return adwareData;
    }

    boolean isCloudChecked() {
        return scanned;
    }

    /** Called after a cloud answer was stored: the record is saved and adware reported. */
    void refreshVirusFlags() {
        needSaveRecord = true;
        // The && order matters: isAdware is true only when adwareData is non-null, which makes
        // reading reported safe.
        needReport = isAdware() && !adwareData.reported;
    }

    public ScanRecord getScanRecord() {
        // A fresh record is built on each call. When virusData is null, virusName and virusType
        // keep the ScanRecord defaults.
        ScanRecord r = new ScanRecord();
        r.pkgName = packageName;
        r.appName = label;
        r.apkPath = path;
        r.signMd5 = digest;
        r.cloudScanTime = scanTime;
        if (virusData != null) {
            r.virusName = virusData.virusName;
            // The int level is narrowed to short for storage.
            r.virusType = (short) virusData.level;
        }
        // A forced virus is stored as type 4, which loads back as forced.
        r.escalateVirusType = forcedVirus;
        r.installTime = installTime;
        r.versionCode = versionCode;
        r.cloudVirusName = cloudVirusName;
        r.riskLevel = riskLevel;
        r.riskName = riskName;
        r.cve = cve;
        r.srsId = srsId;
        r.repairType = repairType;
        r.repairFlag = repairFlag;
        r.repairUrl = repairUrl;
        r.url = url;
        r.fileModifiedTime = fileModifiedTime;
        r.sysVersionMajor = sysVersionMajor;
        r.sysVersionMinor = sysVersionMinor;
        r.packExtras();
        return r;
    }

    public void persist() {
        // A null or empty packageName skips the save, so no record is stored without a package
        // name.
        if (!TextUtils.isEmpty(packageName)) {
            ScanDbManager.getInstance(MobileDubaApplication.getInstance()).saveRecord(getScanRecord());
        }
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The four data blocks go first, each through its class's static writer. cloudVirusName,
        // forcedVirus, scanTime and the other fields not listed here are not written.
        VirusDataImpl.writeToParcel(virusData, out);
        AdwareDataImpl.writeToParcel(adwareData, out);
        PriDataImpl.writeToParcel(privacyData, out);
        PaymentDataImpl.writeToParcel(paymentData, out);
        // Booleans are written as ints, 1 for true and 0 for false.
        out.writeInt(installed ? 1 : 0);
        out.writeString(packageName);
        out.writeString(path);
        out.writeString(label);
        out.writeLong(lastModified);
        out.writeString(versionName);
        out.writeString(signature);
        out.writeString(cloudResult);
        out.writeString(description);
        out.writeInt(ignored ? 1 : 0);
        out.writeString(source);
        out.writeString(digest);
        out.writeInt(versionCode);
        out.writeInt(category);
        out.writeInt(riskLevel);
        out.writeString(riskName);
        out.writeLong(installTime);
        out.writeInt(scanType);
    }
}
