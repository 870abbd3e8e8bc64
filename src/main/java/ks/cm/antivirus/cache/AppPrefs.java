/*
 * Holds one shared preferences object for the app, created on the first getInstance call from that
 * caller's application context. String lookups and the locale built from them are read through
 * GlobalPref.
 */
package ks.cm.antivirus.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.main.RuntimeCheck;

public class AppPrefs {
	static Context appContext = null;

	/**
	 * Records the application context before touching the holder, because the holder's instance is
	 * only built on first use and reads appContext at that moment; later contexts are stored but
	 * the instance is not rebuilt.
	 */
	public static AppPrefs getInstance(Context context) {
		appContext = context.getApplicationContext();
		return AppPrefsHolder.instance; // singleton
	}

	private String prefsName = null;
	private SharedPreferences prefs = null;

	private final ArrayList<Object> pendingKeys = new ArrayList(2);
	private final String firstLaunchKey = "first_launch";
	private final String versionUpgradeKey = "version_upgrade";

	AppPrefs(Context context) {
		// Only the defend-service process opens its own SharedPreferences; in other processes
		// prefsName and prefs stay null.
		if (RuntimeCheck.isDefendServiceProcess()) {
			this.prefsName = new String(context.getPackageName()
					+ "_preferences");
			prefs = MobileDubaApplication.getInstance().getSharedPreferences(
					this.prefsName, Context.MODE_PRIVATE);
		}
	}

	public String getString(String key, final String defaultValue) {
		return GlobalPref.getInstance().getString(key, defaultValue);
	}

	/**
	 * A stored language or country equal to the default marker is replaced by the device
	 * configuration's value, so a user choice wins over the system locale.
	 */
	public LocaleInfo getLocaleInfo(Context context) {
		String language = this.getString("language_selected",
				LocaleInfo.LANGUAGE_DEFAULT);
		String country = this.getString("country_selected",
				LocaleInfo.COUNTRY_DEFAULT);

		if (language.equalsIgnoreCase(LocaleInfo.LANGUAGE_DEFAULT)) {
			language = context.getResources().getConfiguration().locale
					.getLanguage();
		}

		if (country.equalsIgnoreCase(LocaleInfo.COUNTRY_DEFAULT)) {
			country = context.getResources().getConfiguration().locale
					.getCountry();
		}
		return new LocaleInfo(context, language, country);
	}

	/**
	 * The JVM builds instance when this class is first used, which gives lazy, thread-safe
	 * creation.
	 */
	static class AppPrefsHolder {

		final static AppPrefs instance = new AppPrefs(AppPrefs.appContext);
	}
}
