package ks.cm.antivirus.neweng;

import android.os.Parcel;

/**
 * Payment-risk block of a scan result; nothing fills it yet, so it travels as absent.
 */
public class PaymentDataImpl {
    public int type;
    public String info;

    public static PaymentDataImpl readFromParcel(Parcel in) {
        if (in.readInt() != 1) {
            return null;
        }
        PaymentDataImpl d = new PaymentDataImpl();
        d.type = in.readInt();
        d.info = in.readString();
        return d;
    }

    public static void writeToParcel(PaymentDataImpl d, Parcel out) {
        out.writeInt(d == null ? 0 : 1);
        if (d != null) {
            out.writeInt(d.type);
            out.writeString(d.info);
        }
    }
}
