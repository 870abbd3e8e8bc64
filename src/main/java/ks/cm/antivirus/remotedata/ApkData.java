/*
 * Carries one app's cloud data across the binder between the data service and client processes.
 * RemoteDataProxy rebuilds it through CREATOR from getApkData and getApkDataList replies. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them. Adding or moving
 * a field means changing both in step, or every later field is misread.
 */
package ks.cm.antivirus.remotedata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cloud data of one app kept by the service (adware flag and details, permissions, privacy info)
 * and handed to client processes.
 */
public class ApkData implements Parcelable {
    public String packageName;
    public String name;
    public String category;
    /** Adware flag. */
    public boolean flag;
    public String permissions;
    public int adwareType;
    public String adwareInfo;
    public boolean adwareReported;
    public String privacyInfo;

    public ApkData() {
    }

    /**
     * Reads back in the same nine-field order that writeToParcel uses.
     */
    protected ApkData(Parcel in) {
        packageName = in.readString();
        name = in.readString();
        category = in.readString();
        // Booleans cross the parcel as ints: writeToParcel writes 1 or 0, and any nonzero value
        // reads as true.
        flag = in.readInt() != 0;
        permissions = in.readString();
        adwareType = in.readInt();
        adwareInfo = in.readString();
        adwareReported = in.readInt() != 0;
        privacyInfo = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(name);
        dest.writeString(category);
        dest.writeInt(flag ? 1 : 0);
        dest.writeString(permissions);
        dest.writeInt(adwareType);
        dest.writeString(adwareInfo);
        dest.writeInt(adwareReported ? 1 : 0);
        dest.writeString(privacyInfo);
    }

    /**
     * Android's parcel code finds this static field by its name, CREATOR; newArray lets typed
     * arrays and lists of ApkData be rebuilt.
     */
    public static final Parcelable.Creator<ApkData> CREATOR = new Parcelable.Creator<ApkData>() {
        @Override
        public ApkData createFromParcel(Parcel in) {
            return new ApkData(in);
        }

        @Override
        public ApkData[] newArray(int size) {
            return new ApkData[size];
        }
    };
}
