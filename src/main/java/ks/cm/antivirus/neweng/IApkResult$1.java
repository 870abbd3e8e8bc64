package ks.cm.antivirus.neweng;

import android.os.Parcel;

final class IApkResult$1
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
     * Field order is the wire format. First come four data blocks (virus, adware, privacy,
     * payment), each read by its own readFromParcel. Then the scalar fields follow. The writer
     * must emit the same sequence.
     */
    public IApkResult readApkResult(Parcel parcel)
    {
        ApkResultImpl result = new ApkResultImpl();
        result.virusData = DataImpl.VirusDataImpl.readFromParcel(parcel);
        result.adwareData = DataImpl.AdwareDataImpl.readFromParcel(parcel);
        result.privacyData = DataImpl.PriDataImpl.readFromParcel(parcel);
        result.paymentData = PaymentDataImpl.readFromParcel(parcel);
        boolean flag;
        // Only exactly 1 maps to true, here and for ignored below.
        if(parcel.readInt() == 1)
            flag = true;
        else
            flag = false;
        result.installed = flag;
        result.packageName = parcel.readString();
        result.path = parcel.readString();
        result.label = parcel.readString();
        result.lastModified = parcel.readLong();
        result.versionName = parcel.readString();
        result.signature = parcel.readString();
        result.cloudResult = parcel.readString();
        result.description = parcel.readString();
        boolean flag1 = false;
        if(parcel.readInt() == 1)
            flag1 = true;
        result.ignored = flag1;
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

    IApkResult$1()
    {
    }
}
