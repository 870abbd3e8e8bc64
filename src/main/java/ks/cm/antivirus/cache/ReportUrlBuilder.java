/*
 * Builds URL query strings for report and cloud-configuration requests from device, locale, SIM,
 * app version and network data. buildCommonParams writes the shared parameters and
 * buildCloudConfigUrl adds the config type and its stored file version. getLanguageTag turns the
 * app's chosen or system locale into a tag such as "en_US".
 */
package ks.cm.antivirus.cache;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alterel.security.util.DeviceUtils;
import com.alterel.security.util.NetworkUtil;

import ks.cm.antivirus.common.util.DeviceInfo;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.update.UpdateManager;

public final class ReportUrlBuilder
{
   /**
    * Appends the type and the version GlobalPref stores for that type after the common parameters,
    * e.g. type "x" gives "...&cloudcfgtype=x&fileversion=<stored version>".
    */
   public static String buildCloudConfigUrl(String cloudConfigType)
  {
    String cloudConfigVersion = GlobalPref.getInstance().getCloudCfgVersion(cloudConfigType);

    StringBuilder builder = new StringBuilder();
    builder.append(buildCommonParams());    
    builder.append("&cloudcfgtype=")
    .append(cloudConfigType)
    .append("&fileversion=")
    .append(cloudConfigVersion);

    return builder.toString();
  }

  /**
   * Most values have spaces stripped and are skipped when empty; networkstate, minsdk, trdmarket
   * and currenttime are always written.
   */
  public static String buildCommonParams() {
    Context context = MobileDubaApplication.getInstance().getApplicationContext();

    StringBuilder builder = new StringBuilder();

		// 1. PhoneLanguage
		final String phoneLangString = DeviceInfo.getPhoneLocaleString();
		if (!TextUtils.isEmpty(phoneLangString)) {
			// The "?" separator is written only here; every later parameter starts with "&".
			builder.append("?phonelanguage=");
			builder.append(phoneLangString.replace(" ", ""));
		}

		// 2. CmLanguage
		final String cmLangString = getLanguageTag(context);
		if (!TextUtils.isEmpty(cmLangString)) {
			builder.append("&cmlanguage=");
			builder.append(cmLangString);
		}

		// 3. SIM MCC / MNC
		// When the SIM gives no MCC, fall back to the default MCC stored in prefs.
		String simMcc = DeviceUtils.getSimMcc(context);
		// The MCC fallback comes from the stored "cm_default_mcc_for_report" value and is omitted
		// if that is also empty; MNC has no fallback.
		if (TextUtils.isEmpty(simMcc)) {
			simMcc = AppPrefs.getInstance(context).getString("cm_default_mcc_for_report", null);
		}
		if (!TextUtils.isEmpty(simMcc)) {
			builder.append("&mcc=");
			builder.append(simMcc);
		}

		String simMnc = DeviceUtils.getSimMnc(context);
		if (!TextUtils.isEmpty(simMnc)) {
			builder.append("&mnc=");
			builder.append(simMnc);
		}

		// 4. Apk version
		final String apkVersion = UpdateManager.getInstance().getApkVersion();
		if (!TextUtils.isEmpty(apkVersion)) {
			builder.append("&apkversion=");
			builder.append(apkVersion.replace(" ", ""));
		}

		// 5. Data version
		final String dataVersion = UpdateManager.getInstance().getDataVersion();
		if (!TextUtils.isEmpty(dataVersion)) {
			builder.append("&dataversion=");
			builder.append(dataVersion.replace(" ", ""));
		}

		// 6. SDK version
		final String sdkVersion = Build.VERSION.RELEASE;
		if (!TextUtils.isEmpty(sdkVersion)) {
			builder.append("&sdkversion=");
			builder.append(sdkVersion.replace(" ", ""));
		}

		// 7. Model
		final String model = Build.MODEL;
		if (!TextUtils.isEmpty(model)) {
			builder.append("&device=");
			builder.append(model.replace(" ", ""));
		}

		// 8. Network state
		boolean isWifi = NetworkUtil.isWifiConnected(context);

		builder.append("&networkstate=");
		if (isWifi) {
			builder.append("wifi");
		} else {
			builder.append("normal");
		}

		// 9. Package name
		final String pkgString = MobileDubaApplication.getInstance()
				.getPackageName();
		if (!TextUtils.isEmpty(pkgString)) {
			builder.append("&pkg=");
			builder.append(pkgString.replace(" ", ""));
		}

		// 10. MinSdk
		builder.append("&minsdk=")
				.append(Integer.toString(Build.VERSION_CODES.FROYO));

		// 11. 3rd party market
		long trdMarket = DeviceInfo.getUnknownSourcesState();

		// The unknown-sources state is sent as a decimal number.
		builder.append("&trdmarket=")
               .append(Long.toString(trdMarket));
		
		// 12. current time
		long nowTime = System.currentTimeMillis();

		// Milliseconds since the epoch, so two built strings usually differ even on the same
		// device.
		builder.append("&currenttime=")
               .append(Long.toString(nowTime));

		return builder.toString();
  }
  
  /**
   * Joins language and country with "_" when a country exists and removes spaces, e.g. "en" and
   * "US" give "en_US", "en" alone gives "en"; returns null when the language is empty.
   */
  public static String getLanguageTag(Context context) {
	  final LocaleInfo locale = AppPrefs.getInstance(context).getLocaleInfo(context);
	  final String languageCode = locale.getLanguage();
	  if (!TextUtils.isEmpty(languageCode)) {
		  String language = languageCode;
		  final String country = locale.getCountry();
		  if(!TextUtils.isEmpty(country)) {
			  language = languageCode + "_" + country; 
		  }
		  language = language.replace(" ", "");
		  return language;
	  }
	  return null;
  }

}
