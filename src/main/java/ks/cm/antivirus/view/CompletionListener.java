/*
 * Callback with a single no-argument method for signalling that something has finished.
 */
package ks.cm.antivirus.view;

public interface CompletionListener {
	void onComplete();
}
