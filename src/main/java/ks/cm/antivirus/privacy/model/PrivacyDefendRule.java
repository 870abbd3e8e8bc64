/*
 * Holds one app's privacy rule and turns its flags into a comma-separated permission list. The
 * rule has ten int flags, each -1 until set, plus the package name, label and APK digest.
 * getPermissionList and encode both emit a token, in a fixed order, for each flag equal to 1, so 0
 * and -1 are both left out. writeToParcel and readRule share a layout led by a marker int, which
 * is 1 for a rule; writeRule writes 0 for null, and readRule then returns a rule with default
 * fields.
 */
package ks.cm.antivirus.privacy.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PrivacyDefendRule implements Parcelable {
	/**
	 * -1 is the unset default, and buildPermissionList leaves it out just as it leaves out 0.
	 */
	public int locationFlag = -1;
	public int contactFlag = -1;
	public int callHistoryFlag = -1;
	public int smsFlag = -1;
	public int identityFlag = -1;
	public int phoneNumberFlag = -1;
	public int net2g3gFlag = -1;
	public int netWifiFlag = -1;
	public int callPhoneFlag = -1;
	public int sendSmsFlag = -1;
	public String packageName;
	public String label;
	/** MD5 of the app's APK. */
	public String digest;

	public String getPermissionList() {
		return buildPermissionList();
	}

	/**
	 * Returns null when packageName is null or empty. Otherwise every emitted token ends with a
	 * comma: contact and sms flags at 1 give "P_CONTACT,P_SMS,", and no flag at 1 gives an empty
	 * string.
	 */
	private String buildPermissionList() {
		if (TextUtils.isEmpty(packageName)) {
			return null;
		}
		String result = "";
		result = appendPermission(result, callHistoryFlag, "P_CALLINGHISTORY");
		result = appendPermission(result, contactFlag, "P_CONTACT");
		result = appendPermission(result, identityFlag, "P_IDENTITY");
		result = appendPermission(result, locationFlag, "P_LOCATION");
		result = appendPermission(result, phoneNumberFlag, "P_PHONENUMBER");
		result = appendPermission(result, smsFlag, "P_SMS");
		result = appendPermission(result, net2g3gFlag, "P_NET_2G3G");
		result = appendPermission(result, netWifiFlag, "P_NET_WIFI");
		result = appendPermission(result, callPhoneFlag, "P_CALLPHONE");
		result = appendPermission(result, sendSmsFlag, "P_SENDSMS");
		return result;
	}
	
	private String appendPermission(String permission, int permissionFlag,  String permissionText) {
		if (1 == permissionFlag) {
			permission += permissionText + ",";
		}
		return permission;
	}

	/** The rule as sent to the remote data service: its permission list. */
	public String encode() {
		return getPermissionList();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static void writeRule(PrivacyDefendRule rule, Parcel out) {
		if (rule != null) {
			rule.writeToParcel(out, 0);
		} else {
			out.writeInt(0);
		}
	}
	
	public static PrivacyDefendRule readRule(Parcel in) {
		PrivacyDefendRule rule = new PrivacyDefendRule();
		// Any marker other than 1 leaves every field at its default, so a null written by
		// writeRule reads back as an empty rule rather than as null.
		int flg = in.readInt();
		if (flg == 1) {
            rule.packageName = in.readString();
            rule.label = in.readString();
            rule.locationFlag = in.readInt();
            rule.contactFlag = in.readInt();
            rule.callHistoryFlag = in.readInt();
            rule.smsFlag = in.readInt();
            rule.identityFlag = in.readInt();
            rule.phoneNumberFlag = in.readInt();
            rule.net2g3gFlag = in.readInt();
            rule.netWifiFlag = in.readInt();
            rule.callPhoneFlag = in.readInt();
            rule.sendSmsFlag = in.readInt();
		}
		return rule;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Marker 1 tells readRule that fields follow, and the writes below must stay in the order
		// readRule reads them.
		dest.writeInt(1);
		dest.writeString(packageName);
		dest.writeString(label);
		dest.writeInt(locationFlag);
		dest.writeInt(contactFlag);
		dest.writeInt(callHistoryFlag);
		dest.writeInt(smsFlag);
		dest.writeInt(identityFlag);
		dest.writeInt(phoneNumberFlag);
		dest.writeInt(net2g3gFlag);
		dest.writeInt(netWifiFlag);
		dest.writeInt(callPhoneFlag);
		dest.writeInt(sendSmsFlag);
		
	}
}
