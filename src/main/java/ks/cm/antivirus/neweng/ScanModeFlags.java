/*
 * Reads scan modes from independent flag bits (0x200 single APK, 0x400 full, 0x800 deferred);
 * startScan tests deferred, then full, then single.
 */
package ks.cm.antivirus.neweng;

class ScanModeFlags implements ScanModeQuery {

    private long flags = 0;

    ScanModeFlags(long flags) {
        this.flags = flags;
    }

    @Override
    public boolean isSingleApkMode() {
        return (flags & 0x200L) != 0;
    }

    @Override
    public boolean isFullScanMode() {
        return (flags & 0x400L) != 0;
    }

    @Override
    public boolean isDeferredMode() {
        return (flags & 0x800L) != 0;
    }

}
