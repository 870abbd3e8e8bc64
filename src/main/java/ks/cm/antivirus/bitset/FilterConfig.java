package ks.cm.antivirus.bitset;

/**
 * Read-only status of a key. FilterProvider creates it as a BitMaskConfig.
 */
public interface FilterConfig {
    boolean isActive();
    boolean isTrusted();
    boolean isBlocked();
    boolean isSuspicious();
    int getLevel();
    /** The verdict is final: blocked or suspicious, so no recheck is needed. */
    boolean isRisky();
}
