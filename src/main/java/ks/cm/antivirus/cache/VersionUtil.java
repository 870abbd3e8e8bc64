package ks.cm.antivirus.cache;

import android.os.Build;
import android.text.TextUtils;

/**
 * VersionUtil - helpers for version strings
 * 
 */
public class VersionUtil {
	/**
	 * Compare two version. The return value is the difference between first
	 * version and the second one. It does not compute the exact subtraction
	 * 
	 * @param v1
	 *            the first version
	 * @param v2
	 *            the second version
	 * @return a value less than 0 means v1 is smaller Value 0 means same.
	 *         Larger then 0 means v1 is larger
	 */
	public static int compareVersions(String v1, String v2) {
		if (null == v1 && null == v2) {
			return 0;
		}

		if (null == v1) {
			return -1;
		}

		if (null == v2) {
			return 1;
		}

		// The regex escape makes the split happen on literal dots.
		String[] p1 = v1.split("\\.");
		String[] p2 = v2.split("\\.");

		if (null == p1 && null == p2) {
			return 0;
		}

		if (null == p1) {
			return -1;
		}

		if (null == p2) {
			return 1;
		}

		// Only the segments both versions have are compared. A non-numeric segment in v1 gives -1
		// before v2 is checked, so two non-numeric segments also give -1.
		for (int i = 0; i < p1.length && i < p2.length; i++) {
			long l1, l2;
			try {
				l1 = Long.parseLong(p1[i]);
			} catch (NumberFormatException ne) {
				return -1;
			}

			try {
				l2 = Long.parseLong(p2[i]);
			} catch (NumberFormatException ne) {
				return 1;
			}

			if (l1 > l2) {
				return 1;
			} else if (l1 < l2) {
				return -1;
			}
		}

		// When the shared segments are equal, more segments count as larger, e.g. "1.2" vs "1.2.0"
		// gives -1.
		return p1.length - p2.length;
	}

	/**
	 * Returns the Android release as a number: dots are removed, the text is
	 * cut at an "r", "b" or "a" suffix, and a two-digit value gets a trailing
	 * zero. Returns 0 if the release cannot be parsed.
	 */
	public static short getOsVersionCode() {
		short versionCode = 0;
		try {
			String os_ver = android.os.Build.VERSION.RELEASE.replace(".", "");

			if (!TextUtils.isEmpty(os_ver)) {
				String[] strings = { "r", "b", "a" };

				// Cuts at the first "r", then "b", then "a", e.g. "2.3.4r1" becomes "234".
				for (String string : strings) {
					int index = os_ver.indexOf(string);
					if (-1 < index) {
						os_ver = os_ver.substring(0, index);
					}
				}

				os_ver = os_ver.trim();
				// Pads two-digit releases to three digits, e.g. "4.4" becomes "44" and then 440,
				// in line with "4.0.3" giving 403.
				if (2 == os_ver.length()) {
					os_ver += "0";
				}

				// Non-numeric text or values above 32767 throw here, and the method then returns
				// 0.
				versionCode = Short.parseShort(os_ver);
			}
		} catch (NumberFormatException e) {
		}
		return versionCode;
	}
}
