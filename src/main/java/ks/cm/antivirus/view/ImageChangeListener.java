/*
 * Callback told whether a view's image has just become empty or not.
 */
package ks.cm.antivirus.view;

public interface ImageChangeListener {
	void onEmptyChanged(boolean isBmpEmpty);
}
