package ks.cm.antivirus.main;

import android.content.res.Configuration;

class MobileDubaApplication$2
implements Runnable {
	final MobileDubaApplication app;
	final Configuration configuration;

	MobileDubaApplication$2(MobileDubaApplication mobileDubaApplication, Configuration configuration) {
		this.app = mobileDubaApplication;
		this.configuration = configuration;
	}
	public void run() {
		// appProxy is used only after startup finishes. Until then the same runnable is reposted
		// every 500 ms on uiHandler.
		if (this.app.isOnCreateDone()) {
			this.app.appProxy.applyLocale(this.configuration.locale);
		} else {
			// retry until onCreate has finished
			this.app.uiHandler.postDelayed((Runnable)this, 500);
		}
	}
}
