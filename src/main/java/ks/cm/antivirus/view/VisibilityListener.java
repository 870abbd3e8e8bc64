/*
 * Callback that receives a visible or hidden state as one boolean.
 */
package ks.cm.antivirus.view;

public interface VisibilityListener {
	void onVisibilityChanged(boolean isVisible);
}
