/*
 * Supplies an array of integer ids on request.
 */
package ks.cm.antivirus.bitset;

public interface IdListSource {
    int[] getIds();
}
