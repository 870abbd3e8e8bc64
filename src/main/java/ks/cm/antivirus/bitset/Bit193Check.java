/*
 * FlagCheckAlt that reports whether bit 193 is set in the given BitChecker.
 */
package ks.cm.antivirus.bitset;

class Bit193Check implements FlagCheckAlt {

    private BitChecker checker;

    Bit193Check(BitChecker checker) {
        this.checker = checker;
    }

    @Override
    public boolean isFlaggedAlt() {
        return this.checker.isBitSet(193);
    }
}
