/*
 * Common base for the QR report events: each subclass names its event and builds its payload in
 * toString.
 */
package ks.cm.antivirus.task;

public abstract class QrcodeReport {
	public abstract String getEventName();
	public abstract String toString();
}
