/*
 * Receives change notifications from the remote data service and writes them into the cached
 * results held by ApkResultStore. Each callback looks up the package in the store's apkResults map
 * and does nothing if the map or the entry is missing. It then sets either the adware flag or one
 * privacy rule flag in place, creating the data holder first when it is absent.
 */
package ks.cm.antivirus.neweng;

import ks.cm.antivirus.neweng.DataImpl.AdwareDataImpl;
import ks.cm.antivirus.neweng.DataImpl.PriDataImpl;
import ks.cm.antivirus.remotedata.RemoteDataListener;

class ApkDataListener implements RemoteDataListener {
	final ApkResultStore owner;

	ApkDataListener(ApkResultStore owner) {
		this.owner = owner;
	}

	@Override
	public void onConnected() {
		
	}

	@Override
	public void onPackageChanged(String packageName, boolean flag) {
		if(owner.apkResults != null) {
			ApkResultImpl result = owner.apkResults.get(packageName);
			if(result != null) {
				if(result.adwareData == null) {
					result.adwareData = new AdwareDataImpl();
				}
				result.adwareData.flag = flag;
			}
		}
		
	}

	@Override
	public void onPackageChangedWithFlag(String packageName, boolean flag, int flagBit) {
		if(owner.apkResults != null) {
			ApkResultImpl result = owner.apkResults.get(packageName);
			if(result != null) {
				if (result.privacyData == null) {
	        		PriDataImpl priDataImpl = new PriDataImpl();
	                priDataImpl.rule.packageName = result.packageName;
	                priDataImpl.rule.digest = result.digest;
	                result.privacyData = priDataImpl;
	                result.privacyData.rule.packageName = packageName;
	        	}
				
				// Only the listed single-bit values set a rule flag to 1. Any other value is
				// ignored, including a combination of bits such as 17. Flags are only ever set
				// here, never cleared.
				switch(flagBit){
				case 1:
					result.privacyData.rule.locationFlag = 1;
					break;
				case 16:
					result.privacyData.rule.contactFlag = 1;
					break;
				case 256:
					result.privacyData.rule.callHistoryFlag = 1;
					break;
				case 4096:
					result.privacyData.rule.smsFlag = 1;
					break;
				case 65536:
					result.privacyData.rule.identityFlag = 1;
					break;
				case 2097152:
					result.privacyData.rule.callPhoneFlag = 1;
					break;
				case 4194304:
					result.privacyData.rule.sendSmsFlag = 1;
					break;
				case 16777216:
					result.privacyData.rule.phoneNumberFlag = 1;
					break;
				case 33554432:
					result.privacyData.rule.net2g3gFlag = 1;
					break;
				case 67108864:
					result.privacyData.rule.netWifiFlag = 1;
					break;
				}
			}
		}
	}
}
