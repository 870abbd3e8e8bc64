/*
 * Grades a URL with a value from -2 to 2; toString maps each value back to its name, and only
 * BLACK and WEAK_BLACK count as dangerous.
 */
package com.drarivik.browser.history;

public enum FishType {
	    UNDEFINED(-2),
		GRAY(-1),
		WHITE(0),
		BLACK(1),
		WEAK_BLACK(2);

		public final int value;
		FishType(int value){
			this.value = value;
		}
		public String toString(){
			String description;
			switch(value){
			case -2: description = "UNDEFINED";
				break;
			case -1: description = "GRAY";
				break;
			case 0: description = "WHITE";
				break;
			case 1: description = "BLACK";
				break;
			case 2: description = "WEAK_BLACK";
				break;
			default: description = "UNKNOWN";
				break;
			}
			return description;
		}
		public boolean isDangerous(){
			return  value == BLACK.value || value == WEAK_BLACK.value;
		}
}
