/*
 * Declares an empty package-private interface with no methods to implement.
 */
package ks.cm.antivirus.view;

interface ScanMarker {
	
}
