/*
 * Builds the single ApkResultStore on first use, always with the application context rather than a
 * caller's context.
 */
package ks.cm.antivirus.neweng;

import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.utils.LazySingleton;

class ApkResultStoreFactory extends LazySingleton<ApkResultStore> {
	@Override
	protected ApkResultStore create() {
		return new ApkResultStore(MobileDubaApplication.getInstance().getApplicationContext());
	}
}
