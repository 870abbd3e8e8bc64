package ks.cm.antivirus.main;

interface AppSession$SessionListener {
	void onSessionStarted();

	void onSessionStopped();
}
