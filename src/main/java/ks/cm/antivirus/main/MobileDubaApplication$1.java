package ks.cm.antivirus.main;

import java.util.concurrent.TimeUnit;

class MobileDubaApplication$1
implements Runnable {
	final MobileDubaApplication app;

	MobileDubaApplication$1(MobileDubaApplication mobileDubaApplication) {
		this.app = mobileDubaApplication;
	}
	public void run() {
		try {
			// Waits up to 60 s. A timeout or interrupt throws, and onCreateDoneSignal is then
			// never counted down.
			if (!this.app.waitInstallDoneSignal((long)60000, TimeUnit.MILLISECONDS)) {
				throw new RuntimeException("waitInstallDoneSignal timeout");
			}
		}
		catch (InterruptedException interruptedException) {
			throw new RuntimeException("Interrupted", interruptedException);
		}
		if (this.app.appProxy == null) {
			this.app.appProxy = new MobileDubaApplicationProxy(this.app, this.app.mProcName, 2);
		}
		this.app.appProxy.runStartup();
		// Released only after runStartup returns, so waiters see a started proxy.
		this.app.onCreateDoneSignal.countDown();
	}
}
