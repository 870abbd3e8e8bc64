/*
 * Empty interface that declares no methods.
 */
package ks.cm.antivirus.bitset;

public interface ExtraFilter {
}
