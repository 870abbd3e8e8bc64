/*
 * Defines the read side of an app scan result: privacy, adware and virus checks, file path, digest
 * and FilterConfig scan result. It also carries a Parcelable CREATOR for passing results between
 * processes. ApkResultCreator always rebuilds an ApkResultImpl. It reads the four data blocks
 * through their own readFromParcel methods, then the plain fields in a fixed order.
 */
package ks.cm.antivirus.neweng;

import android.os.Parcel;
import android.os.Parcelable;

import ks.cm.antivirus.bitset.FilterConfig;

/**
 * IApkResult 表示一个应用程序的扫描结果。
 * <p>
 * 它继承了 Parcelable 接口以方便进程间传递数据。
 */
public interface IApkResult extends android.os.Parcelable
{

    /**
    * 检查应用是否属于隐私类软件。
    * @return 如果软件是隐私类软件则返回 <code>true</code>。
    */
    public abstract boolean isPrivacy();

    /**
     * 判断：如果 <code>true</code> 表示属于广告类应用
     * @return true表示是广告类应用
     */
    public abstract boolean isAdware();

    /**
     * 判断病毒结果
     * @return 返回病毒信息
     */
    public abstract DataInterface.IVirusData getVirusData();

    /**
     * 获取应用程序的物理路径
     * @return 返回文件路径
     */
    public abstract String getPath();
    
    public abstract String getDigest();

    /**
     * ApkDataEnricher starts a cloud query for any result whose level here is above 0.
     */
    public abstract FilterConfig getScanResult();
    
    /**
     * Interface fields are implicitly public static final, so this is the CREATOR Android looks up
     * when unmarshalling.
     */
    public static final Parcelable.Creator<IApkResult> CREATOR = new ApkResultCreator();

    final class ApkResultCreator
        implements android.os.Parcelable.Creator
    {

        @Override
        public Object createFromParcel(Parcel parcel)
        {
            return readApkResult(parcel);
        }

        @Override
        public Object[] newArray(int i)
        {
            return newApkResultArray(i);
        }

        /**
         * Reads must mirror, one for one and in order, the writes that produced the parcel; a
         * missing or extra read shifts every later field. Only an int of 1 makes installed or
         * ignored true.
         */
        public IApkResult readApkResult(Parcel parcel)
        {
            ApkResultImpl result = new ApkResultImpl();
            result.virusData = DataImpl.VirusDataImpl.readFromParcel(parcel);
            result.adwareData = DataImpl.AdwareDataImpl.readFromParcel(parcel);
            result.privacyData = DataImpl.PriDataImpl.readFromParcel(parcel);
            result.paymentData = PaymentDataImpl.readFromParcel(parcel);
            result.installed = parcel.readInt() == 1;
            result.packageName = parcel.readString();
            result.path = parcel.readString();
            result.label = parcel.readString();
            result.lastModified = parcel.readLong();
            result.versionName = parcel.readString();
            result.signature = parcel.readString();
            result.cloudResult = parcel.readString();
            result.description = parcel.readString();
            result.ignored = parcel.readInt() == 1;
            result.source = parcel.readString();
            result.digest = parcel.readString();
            result.versionCode = parcel.readInt();
            result.category = parcel.readInt();
            result.riskLevel = parcel.readInt();
            result.riskName = parcel.readString();
            result.installTime = parcel.readLong();
            result.scanType = parcel.readInt();
            return result;
        }

        public IApkResult[] newApkResultArray(int i)
        {
            return new IApkResult[i];
        }

        ApkResultCreator()
        {
        }
    }
}
