package ks.cm.antivirus.cache;

class AppPrefsHolder {

	/**
	 * Created when this class is first used, with whatever context getInstance last stored.
	 */
	final static AppPrefs instance = new AppPrefs(AppPrefs.appContext);
}
