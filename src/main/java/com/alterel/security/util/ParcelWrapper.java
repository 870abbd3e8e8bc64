/*
 * Wraps a Parcel and writes nullable strings as a presence byte followed by the string. Reads must
 * mirror the order of writes.
 */
package com.alterel.security.util;

import android.os.Parcel;

public class ParcelWrapper{

	private Parcel parcel = null;

	public ParcelWrapper(Parcel p){
		parcel = p;
	}

	public void writeInt(int v){
		parcel.writeInt(v);
	}
	public int readInt(){
		return parcel.readInt();
	}
	
	public void writeLong(long v){
		parcel.writeLong(v);
	}
	public long readLong(){
		return parcel.readLong();
	}
	
	public void writeNullableString(String v){
		// Writes 0 for null and 1 for present; only the 1 case is followed by a string.
		parcel.writeByte((v == null ? (byte) 0 : 1));
		if (v != null){
			parcel.writeString(v);
		}
	}
	public String readNullableString(){
		String s = null;
		byte b = parcel.readByte();
		// A flag other than 1 reads as null and no string is consumed.
		if (b == 1){
			s = parcel.readString();
		}
		return s;
	}
	
}
