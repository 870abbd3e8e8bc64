/*
 * Enumerates the three states of a scan, carrying no data.
 */
package ks.cm.antivirus.qrcode;

enum ScanState {
    PREVIEW,
    SUCCESS,
    DONE;
}
