package ks.cm.antivirus.adware.detail;

/** Payload of the TYPE_SECOND event that DetailDownloader dispatches. */
class DetailResult {
    String detail;
    long time;
}
