package ks.cm.antivirus.qrcode;

/**
 * The method is native: its library must be loaded before init is called, or it throws
 * UnsatisfiedLinkError.
 */
public class NativeClass {
	
	/**
	 * Native initialisation; returns a string from the native side.
	 */
	public native String init();
	
}
