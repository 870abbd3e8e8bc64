/*
 * Runs its InstalledApkChecker's package check on a separate thread.
 */
package ks.cm.antivirus.neweng;

class InstalledApkCheckThread extends Thread {
	final InstalledApkChecker owner;

	InstalledApkCheckThread(InstalledApkChecker owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.checkInstalledApks();
	}

}
