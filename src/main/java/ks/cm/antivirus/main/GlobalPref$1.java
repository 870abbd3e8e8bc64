/*
 * Background thread that calls saveVersionCode on the given GlobalPref with the Context it was
 * built with.
 */
package ks.cm.antivirus.main;

import android.content.Context;

class GlobalPref$1 extends Thread {

	final GlobalPref globalPref;

	GlobalPref$1(GlobalPref globalPref, Context context) {
		super();
		this.globalPref = globalPref;
		this.context=context;
	}

	@Override
	public void run() {
		globalPref.saveVersionCode(context);
	}
	final Context context;

}
