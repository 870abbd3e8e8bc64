package ks.cm.antivirus.neweng;

import android.os.Parcel;

final class HighRiskInfo$1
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
     * Mirrors HighRiskInfo.writeToParcel field for field. A different order shifts every later
     * value.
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
        boolean flag;
        // Only exactly 1 means enabled; any other int gives false.
        if(parcel.readInt() == 1)
            flag = true;
        else
            flag = false;
        hrinfo.setEnabled(flag);
        hrinfo.setRepairType(parcel.readString());
        hrinfo.setRepairUrl(parcel.readString());
        hrinfo.setRiskName(parcel.readString());
        hrinfo.setUrl(parcel.readString());
        hrinfo.setExtraInfo(parcel.readString());
        return hrinfo;
    }

    public HighRiskInfo[] newHighRiskInfoArray(int i)
    {
        return new HighRiskInfo[i];
    }

}
