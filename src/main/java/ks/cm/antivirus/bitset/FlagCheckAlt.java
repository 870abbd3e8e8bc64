/*
 * Second flag query; Bit193Check answers it from bit 193.
 */
package ks.cm.antivirus.bitset;

public interface FlagCheckAlt {
    boolean isFlaggedAlt();
}
