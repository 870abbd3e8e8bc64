/*
 * Loads the native syscore library when the class is initialized, so that the native malloc method
 * can be resolved.
 */
package com.pelnefen.string;

import ks.cm.antivirus.nativelib.LibraryLoader;

public class LocalString {
	
	static{
		LibraryLoader.loadLibrary("syscore", null);
	}
	
	public native String malloc(int len);
	

}
