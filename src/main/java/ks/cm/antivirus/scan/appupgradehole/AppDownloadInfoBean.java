/*
 * Holds one app download task's details and lifecycle state and carries them across a Parcel. The
 * Parcel constructor reads the seven fields in exactly the order writeToParcel writes them, and
 * CREATOR rebuilds instances through that constructor. downloadStatus moves through 1, 2, 4 and 8,
 * and the two timestamps are milliseconds from System.currentTimeMillis, left at 0 until set.
 */
package ks.cm.antivirus.scan.appupgradehole;

import android.os.Parcel;
import android.os.Parcelable;

import com.alterel.security.util.ParcelWrapper;

/**
 * 保存应用下载相应的信息
 */
public class AppDownloadInfoBean implements Parcelable
{
    //应用的下载地址
    public String downloadUrl;
    //允许下载的网络类型, 定义见 DownloadManager.Request.setAllowedNetworkTypes
    public int allowedNetworkTypes;
    //应用的包名
    public String packageName;
    //应用的名字
    public String appName;
    // 应用下载的状态: 1 开始下载, 2 下载完成, 4 开始安装, 8 安装完成
    public int downloadStatus;
    // 开始下载的时间戳
    public long downloadStartTime = 0;
    // 开始安装的时间戳
    public long installStartTime = 0;

    public AppDownloadInfoBean()
    {
    }

    /**
     * Parcel reads are positional, so any field added, removed or reordered here must change in
     * writeToParcel the same way, or every later field is read from the wrong bytes.
     */
    protected AppDownloadInfoBean(Parcel in)
    {
        ParcelWrapper wrapper = new ParcelWrapper(in);
        downloadUrl = wrapper.readNullableString();
        allowedNetworkTypes = wrapper.readInt();
        packageName = wrapper.readNullableString();
        appName = wrapper.readNullableString();
        downloadStatus = wrapper.readInt();
        downloadStartTime = wrapper.readLong();
        installStartTime = wrapper.readLong();
    }

    /**
     * Returns 0 because the bean holds no file descriptors that would need the
     * CONTENTS_FILE_DESCRIPTOR flag.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        ParcelWrapper wrapper = new ParcelWrapper(dest);
        wrapper.writeNullableString(downloadUrl);
        wrapper.writeInt(allowedNetworkTypes);
        wrapper.writeNullableString(packageName);
        wrapper.writeNullableString(appName);
        wrapper.writeInt(downloadStatus);
        wrapper.writeLong(downloadStartTime);
        wrapper.writeLong(installStartTime);
    }

    /**
     * The Parcelable contract requires this static CREATOR; newArray returns an array of the
     * requested size with every slot null.
     */
    public static final Parcelable.Creator<AppDownloadInfoBean> CREATOR = new Parcelable.Creator<AppDownloadInfoBean>() {

        @Override
        public AppDownloadInfoBean createFromParcel(Parcel in)
        {
            return new AppDownloadInfoBean(in);
        }

        @Override
        public AppDownloadInfoBean[] newArray(int size)
        {
            return new AppDownloadInfoBean[size];
        }
    };

    @Override
    public String toString()
    {
        return "AppDownloadInfoBean{" +
                "downloadUrl='" + downloadUrl + '\'' +
                ", allowedNetworkTypes=" + allowedNetworkTypes +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", downloadStatus=" + downloadStatus +
                ", downloadStartTime=" + downloadStartTime +
                ", installStartTime=" + installStartTime +
                '}';
    }
}
