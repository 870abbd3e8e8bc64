/*
 * Called by the history adapter whenever item selection changes.
 */
package ks.cm.antivirus.qrcode;

public interface RefreshListener {
	void refresh();
}
