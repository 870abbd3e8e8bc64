/*
 * Supplies a key's status and its two flag checks; FilterProvider implements it and creates them
 * lazily.
 */
package ks.cm.antivirus.bitset;

public interface FilterSource {

    FilterConfig getConfig();
    FlagCheck getFlagCheck();
    FlagCheckAlt getFlagCheckAlt();
}
