/*
 * FlagCheck that reports whether bit 127 is set in its BitChecker, and returns false when it was
 * given no checker.
 */
package ks.cm.antivirus.bitset;

import java.util.ArrayList;
import java.util.List;

class Bit127Check implements FlagCheck {

    private BitChecker checker;
    private List<Object> items = new ArrayList<Object>();

    Bit127Check(BitChecker checker) {
        this.checker = checker;
    }

    @Override
    public boolean isFlagged() {
        if (this.checker == null) {
            return false;
        }
        return this.checker.isBitSet(127);
    }
}
