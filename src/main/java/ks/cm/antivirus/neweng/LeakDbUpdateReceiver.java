/*
 * On the leak database update broadcast, reopens the exploit database and rebuilds the store's
 * high-risk map from scratch. Any failure is printed, and the map may be left empty or partly
 * filled.
 */
package ks.cm.antivirus.neweng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ks.cm.antivirus.neweng.exploitdb.ExploitDatabase;

class LeakDbUpdateReceiver extends BroadcastReceiver{
	final ApkResultStore manager;

	LeakDbUpdateReceiver(ApkResultStore manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			ExploitDatabase.reopenDatabase();
			manager.highRiskInfos.clear();
			manager.restoreHighRiskRecords();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
