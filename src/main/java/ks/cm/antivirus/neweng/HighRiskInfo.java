/*
 * Carries one high-risk record between processes as a Parcelable and builds it from a database
 * row. fromCursor reads eight columns by position and parses numbers with defaults. writeToParcel
 * and HighRiskInfoCreator pass only twelve fields. So versions, sign, cve, riskLevel, url and
 * srsId come back at their initial values after a round trip. toString dumps the record, including
 * those unparceled fields, for logging.
 */
package ks.cm.antivirus.neweng;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class HighRiskInfo implements Parcelable
{
    private static final String TAG = HighRiskInfo.class.getSimpleName();
    /**
     * Android unmarshals a Parcelable through this static CREATOR field, which delegates to
     * HighRiskInfoCreator.
     */
    public static final Parcelable.Creator<HighRiskInfo> CREATOR = new HighRiskInfoCreator();

    public String packageName;
    public String title;
    public String category;
    public int level;

    public String digest;
    /**
     * Filled by setUrl and carried through the parcel, unlike url below, which toString prints.
     */
    public String url2;
    public String extraInfo;

    public String name = null;
    public boolean enabled = true;

    int appVersionMinor = 0;
    int appVersionMajor = 0;
    int sysVersionMinor = 0;
    int sysVersionMajor = 0;
    String sign = null;

    String cve = null;
    int riskLevel = 0;
    String riskName = null;
    String url = null;
    String repairType = null;

    int srsId = 0;
    String repairUrl = null;

    public void setExtraInfo(String extraInfo)
    {
        this.extraInfo = extraInfo;
    }

    /**
     * Trims, then parses; null, empty, non-numeric or out-of-int-range text gives defaultValue.
     * Example: " 12 " gives 12, "x" gives defaultValue.
     */
    public static int parseIntOrDefault(String value, int defaultValue)
    {
        int ret = defaultValue;

        if (!TextUtils.isEmpty(value))
        {
            try
            {
                ret = Integer.valueOf(value.trim());

            } catch (Exception e)
            {
                try
                {
                    ret = Integer.valueOf(value.trim());
                } catch (Exception exception)
                {
                }
            }
        }
        return ret;
    }

    /**
     * Column order is fixed: 0 app major, 1 app minor, 2 system major, 3 system minor, 4 digest, 5
     * sign, 6 level, 7 extra info. The cursor must already sit on a row. An empty level column
     * gives 3, and empty version columns give 0.
     */
    public static HighRiskInfo fromCursor(Cursor cursor)
    {
        HighRiskInfo info = new HighRiskInfo();

        String sAppVersionMajor = cursor.getString(0);
        String sAppVersionMinor = cursor.getString(1);
        String sSysVersionMajor = cursor.getString(2);
        String sSysVersionMinor = cursor.getString(3);

        String digest =  cursor.getString(4);

        info.setAppVersion(parseIntOrDefault(sAppVersionMajor, 0), parseIntOrDefault(sAppVersionMinor, 0));
        info.setSysVersion(parseIntOrDefault(sSysVersionMajor, 0), parseIntOrDefault(sSysVersionMinor, 0));
        info.setDigest(digest);
        info.setSign(cursor.getString(5));
        info.setLevel(parseIntOrDefault(cursor.getString(6), 3));
        info.setExtraInfo(cursor.getString(7));
        return info;
    }

    public void setDigest(String digest)
    {
        // Null becomes "", so digest is never null after this setter.
        if (digest == null) {
            this.digest = "";
        } else {
            this.digest = digest;
        }
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    @Override
    public int describeContents()
    {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The order of these writes is the wire format. HighRiskInfoCreator.readHighRiskInfo must read the
     * same fields in the same order, and any change here must be mirrored there.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(this.packageName);
        parcel.writeString(this.title);
        parcel.writeString(this.category);
        parcel.writeInt(this.level);
        parcel.writeString(this.digest);
        parcel.writeString(this.name);
        // The boolean is sent as 1 or 0, and the reader treats only 1 as true.
        parcel.writeInt((this.enabled ? 1:0));
        parcel.writeString(this.repairType);
        parcel.writeString(this.repairUrl);
        parcel.writeString(this.riskName);
        parcel.writeString(this.url2);
        parcel.writeString(this.extraInfo);
    }

    public void setAppVersion(int major, int minor)
    {
        this.appVersionMajor = major;
        this.appVersionMinor = minor;
    }

    public void setSysVersion(int major, int minor)
    {
        this.sysVersionMinor = minor;
        this.sysVersionMajor = major;
    }

    public void setSign(String sign)
    {
        this.sign = sign;
    }

    public void setRiskName(String riskName)
    {
        this.riskName = riskName;
    }

    public void setUrl(String url)
    {
        url2 = url;
    }

    public void setRepairType(String repairType)
    {
        this.repairType = repairType;
    }

    public void setRepairUrl(String repairUrl)
    {
        this.repairUrl = repairUrl;
    }

    @Override
    public String toString()
    {
        StringBuilder sbRes = new StringBuilder();
        // cve, riskLevel, url and srsId are set by neither fromCursor nor readHighRiskInfo, so on
        // such objects they print as null or 0.
        sbRes.append("\nHighRisk : ").append(name).append(" DIGEST=").append(digest);
        sbRes.append("\n   ").append("CVE        : ").append(cve);
        sbRes.append("\n   ").append("RISK NAME  : ").append(riskName);
        sbRes.append("\n   ").append("RISK LEVEL : ").append(riskLevel);
        sbRes.append("\n   ").append("REPIRE TYPE: ").append(repairType);
        sbRes.append("\n   ").append("REPIRE URL : ").append(repairUrl);
        sbRes.append("\n   ").append("APPVERSION : ").append(appVersionMajor).append("-").append(appVersionMinor);
        sbRes.append("\n   ").append("SYSVERSION : ").append(sysVersionMajor).append("-").append(sysVersionMinor);
        sbRes.append("\n   ").append("SIGN       : ").append(sign);
        sbRes.append("\n   ").append("URL        : ").append(url);
        sbRes.append("\n   ").append("SRSID      : ").append(srsId);

        return sbRes.toString();
    }

    /**
     * Implements the raw Creator interface, so createFromParcel and newArray return Object and
     * Object[]. The generic type of the CREATOR field lets callers see them as HighRiskInfo.
     */
    static final class HighRiskInfoCreator
        implements android.os.Parcelable.Creator
    {

        @Override
        public Object createFromParcel(Parcel parcel)
        {
            return readHighRiskInfo(parcel);
        }

        @Override
        public Object[] newArray(int i)
        {
            return newHighRiskInfoArray(i);
        }

        /**
         * Each read goes through a setter, so a null digest read here becomes "", and the URL
         * lands in url2 through setUrl.
         */
        public HighRiskInfo readHighRiskInfo(Parcel parcel)
        {
            HighRiskInfo hrinfo = new HighRiskInfo();
            hrinfo.setPackageName(parcel.readString());
            hrinfo.setTitle(parcel.readString());
            hrinfo.setCategory(parcel.readString());
            hrinfo.setLevel(parcel.readInt());
            hrinfo.setDigest(parcel.readString());
            hrinfo.setName(parcel.readString());
            hrinfo.setEnabled(parcel.readInt() == 1);
            hrinfo.setRepairType(parcel.readString());
            hrinfo.setRepairUrl(parcel.readString());
            hrinfo.setRiskName(parcel.readString());
            hrinfo.setUrl(parcel.readString());
            hrinfo.setExtraInfo(parcel.readString());
            return hrinfo;
        }

        public HighRiskInfo[] newHighRiskInfoArray(int i)
        {
            // Returns an array of i nulls for Android to fill.
            return new HighRiskInfo[i];
        }

    }
}
