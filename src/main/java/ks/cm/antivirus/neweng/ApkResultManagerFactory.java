package ks.cm.antivirus.neweng;

import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.utils.LazySingleton;

/**
 * Builds the single manager with the application context rather than a caller's context.
 */
class ApkResultManagerFactory extends LazySingleton<ApkResultManager2> {
	@Override
	protected ApkResultManager2 create() {
		return new ApkResultManager2(MobileDubaApplication.getInstance().getApplicationContext());
	}
}
