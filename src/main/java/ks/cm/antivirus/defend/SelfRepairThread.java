/*
 * Recovers the defend service in the background: if registering already works it stops at once,
 * otherwise it starts the service, retrying up to 10 more times 500 ms apart, then reconnects and
 * retries registration the same way. It clears the controller's repairing flag at the end so
 * startSelfRepair can launch another thread.
 */
package ks.cm.antivirus.defend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;

import com.alterel.security.util.PackageInfoUtil;

import ks.cm.antivirus.filelog.FileLogger;
import ks.cm.antivirus.main.MobileDubaApplication;

class SelfRepairThread extends Thread {
    final DefendServiceController owner;

	public SelfRepairThread(DefendServiceController c) {
        super();
        owner = c;
		setName("DefendServiceCtrl:SelfRepairThread");
	}

	@Override
	public void run() {
        if (owner.registerSelf()) {
            owner.repairing = false;
			return;
		}

        Context context = MobileDubaApplication.getInstance()
				.getApplicationContext();

		Intent intent = new Intent(context, DefendService.class);

		ComponentName cn = null;
		try {
			cn = context.startService(intent);
		} catch (SecurityException ex) {
		}

		if (null == cn) {
			for (int i = 0; i < 10; ++i) {
				try {
					cn = context.startService(intent);
				} catch (SecurityException ex) {
				}

				if (null != cn) {
					break;
				} else {
					SystemClock.sleep(500);
					continue;
				}
			}
		}

        owner.ipcClient = owner.connectIpc();
        if (owner.ipcClient != null) {
			boolean connected = false;
			// Each round calls registerSelf, which registers once, then registers again to read
			// registerClient's boolean; only a true result ends the loop early.
			for (int i = 0; i < 10; ++i) {
                if (owner.registerSelf()) {
					try {
                        connected = owner.ipcClient
								.registerClient(PackageInfoUtil
										.getPackageNameOrDefault(MobileDubaApplication
												.getInstance()
												.getApplicationContext()));
					} catch (RemoteException e) {
					}
				} else {
					FileLogger.getInstance().writeLine("selfRepairThread StartDef checkIPCConnect failed");
				}

				if (connected) {
					break;
				} else {
					SystemClock.sleep(500);
					continue;
				}
			}
		}

        owner.repairing = false;
	}
}
