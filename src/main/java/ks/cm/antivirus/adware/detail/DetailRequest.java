/*
 * Pairs a detail key with the listener following its request.
 */
package ks.cm.antivirus.adware.detail;

class DetailRequest {
    String key;
    DetailListener listener;
}
