/*
 * Single yes/no flag query; Bit127Check answers it from bit 127.
 */
package ks.cm.antivirus.bitset;

public interface FlagCheck {
    boolean isFlagged();
}
