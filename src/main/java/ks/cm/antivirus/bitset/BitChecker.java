/*
 * Answers whether a numbered bit is set; BitSetFilter implements it.
 */
package ks.cm.antivirus.bitset;

public interface BitChecker {
    boolean isBitSet(int bit);
}
