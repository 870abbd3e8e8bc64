/*
 * Carries one installed app's package name across a Parcel, so it can go between components in an
 * Intent or Bundle. The Parcel constructor and writeToParcel must read and write the same fields
 * in the same order.
 */
package ks.cm.antivirus.scan.appupgradehole;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An installed app whose version has a known hole that an upgrade closes.
 */
public class AppUpgradeHoleBean implements Parcelable {
    public String packageName;

    public AppUpgradeHoleBean() {
    }

    protected AppUpgradeHoleBean(Parcel in) {
        // Reads the one string that writeToParcel writes. A field added to one side needs the same
        // read or write at the same place on the other side.
        packageName = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
    }

    /**
     * The Parcelable machinery looks this field up by the name CREATOR when it rebuilds the bean
     * from a parcel.
     */
    public static final Parcelable.Creator<AppUpgradeHoleBean> CREATOR = new Parcelable.Creator<AppUpgradeHoleBean>() {
        @Override
        public AppUpgradeHoleBean createFromParcel(Parcel in) {
            return new AppUpgradeHoleBean(in);
        }

        @Override
        public AppUpgradeHoleBean[] newArray(int size) {
            return new AppUpgradeHoleBean[size];
        }
    };
}
