/*
 * Encrypts a string piece by piece through RsaCipher, using the application instance as the
 * context for loading the key.
 */
package com.drarivik.crypto;

import android.text.TextUtils;

import ks.cm.antivirus.main.MobileDubaApplication;

public class ChunkedCipher {
	
	public static final int CHUNK_SIZE = 24;
	
	/**
	 * Encrypts the string in 24-character chunks; each encrypted chunk is followed by ";".
	 */
	public static String encrypt(String src, boolean usePkcs1){
		// Null or empty input returns null, not an empty string.
		if(TextUtils.isEmpty(src))
			return null;
		MobileDubaApplication context = MobileDubaApplication.getInstance();
		StringBuffer chunkedStrBuffer = new StringBuffer();
		String chunkstr;
		// Example: 50 characters give 3 chunks of 24, 24 and 2; 48 characters also give 3, and the
		// empty last one is skipped.
		int chunkCount = src.length()/CHUNK_SIZE + 1;
		for(int i = 0 ; i < chunkCount ; i++){
			try {
				if( src.length() <= (i + 1)*CHUNK_SIZE)
					chunkstr = src.substring( i*CHUNK_SIZE, src.length());
				else
					chunkstr = src.substring( i*CHUNK_SIZE, (i + 1)*CHUNK_SIZE);
				if(TextUtils.isEmpty(chunkstr))
					continue;
				if(usePkcs1)
					chunkedStrBuffer.append(RsaCipher.encryptPkcs1(context, chunkstr));
				else
					chunkedStrBuffer.append(RsaCipher.encryptRaw(context, chunkstr));
				chunkedStrBuffer.append(";");
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return chunkedStrBuffer.toString();
	}

}
