/*
 * Holds the single GlobalPref instance, built when this class is first initialised.
 */
package ks.cm.antivirus.main;

class GlobalPref$SingletonHolder {
	static final GlobalPref INSTANCE = new GlobalPref();
}
