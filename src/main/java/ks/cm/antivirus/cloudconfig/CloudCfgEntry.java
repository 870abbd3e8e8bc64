/*
 * Value object that ties one request to its downloader, its callback and an untyped extra
 * argument; each field is set once in the constructor.
 */
package ks.cm.antivirus.cloudconfig;

/** One queued cloud-config request: category 1 = update, 4 = update everything. */
class CloudCfgEntry {
    final CloudConfigDownloader owner;
    final int category;
    final CfgCallback callback;
    final Object extra;

    CloudCfgEntry(CloudConfigDownloader owner, int category, CfgCallback callback, Object extra) {
        this.owner = owner;
        this.category = category;
        this.callback = callback;
        this.extra = extra;
    }
}
