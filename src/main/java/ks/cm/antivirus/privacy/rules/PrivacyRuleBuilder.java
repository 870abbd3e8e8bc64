/*
 * Turns a permission list string, such as one built by PrivacyDefendRule, back into a
 * PrivacyDefendRule. Each flag becomes 1 or 0 depending on whether its token appears in the
 * string. buildRule pairs each flag with an int code, and containsPermission maps that code to the
 * token it looks for with a substring test. The context passed to the constructor is not kept.
 */
package ks.cm.antivirus.privacy.rules;

import android.content.Context;
import android.text.TextUtils;

import ks.cm.antivirus.privacy.model.PrivacyDefendRule;

public class PrivacyRuleBuilder {
	
	public PrivacyRuleBuilder(Context context) {
	}
	
	public PrivacyDefendRule buildRule(String permission, String packageName) {
		PrivacyDefendRule rule = new PrivacyDefendRule();
		// If either string is null or empty, only packageName is copied and every flag stays at
		// -1, so the rule's permission list is empty or null.
		if (!TextUtils.isEmpty(permission) && !TextUtils.isEmpty(packageName)) {
			rule.packageName = packageName;
			rule.locationFlag = containsPermission(permission, 1) ? 1 : 0;
			rule.callHistoryFlag = containsPermission(permission, 256) ? 1 : 0;
			rule.smsFlag = containsPermission(permission, 4096) ? 1 : 0;
			rule.contactFlag = containsPermission(permission, 16) ? 1 : 0;
			rule.identityFlag = containsPermission(permission, 65536) ? 1 : 0;
			rule.phoneNumberFlag = containsPermission(permission, 16777216) ? 1 : 0;
			rule.net2g3gFlag = containsPermission(permission, 0x2000000) ? 1 : 0; // 2g3g
			rule.netWifiFlag = containsPermission(permission, 0x4000000) ? 1 : 0; // wifi
			rule.callPhoneFlag = containsPermission(permission, 0x200000) ? 1 : 0; // call phone
			rule.sendSmsFlag = containsPermission(permission, 0x400000) ? 1 : 0; // send sms
		} else {
			rule.packageName = packageName;
		}
		return rule;
	}
	
	/**
	 * Returns false for empty or null input and for any code with no branch here. Each code
	 * buildRule passes needs a matching branch, or its flag would always become 0.
	 */
	private boolean containsPermission(String permission, int type) {
		if (permission != null && permission.length() > 0) {
			if (1 == type) {
				return permission.contains("P_LOCATION");
			} else if (0x10 == type) {
				return permission.contains("P_CONTACT");
			} else if (0x100 == type) {
				return permission.contains("P_CALLINGHISTORY");
			} else if (0x10000 == type) {
				return permission.contains("P_IDENTITY");
			} else if (0x1000000 == type) {
				return permission.contains("P_PHONENUMBER");
			} else if (0x1000 == type) {
                return permission.contains("P_SMS");
            } else if(0x2000000 == type) {
            	return permission.contains("P_NET_2G3G");
            } else if(0x4000000 == type) {
            	return permission.contains("P_NET_WIFI");
            } else if(0x200000 == type) {
            	return permission.contains("P_CALLPHONE");
            } else if(0x400000 == type) {
            	return permission.contains("P_SENDSMS");
            }
		}
		return false;
	}
}
