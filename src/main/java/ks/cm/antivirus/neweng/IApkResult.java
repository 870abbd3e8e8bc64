package ks.cm.antivirus.neweng;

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

    public abstract FilterConfig getScanResult();
    
    /**
     * Unparcelling through this creator always yields an ApkResultImpl, whatever type was written.
     */
    public static final Parcelable.Creator<IApkResult> CREATOR = new IApkResult$1();

}
