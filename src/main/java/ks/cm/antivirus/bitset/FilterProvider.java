/*
 * Builds and caches, per key string, a BitMaskConfig status and two flag checks that read bits 127
 * and 193 through one shared BitSetFilter. Each getter creates its object on the first call and
 * returns the same instance afterwards. An empty or null key makes getConfig and getFlagCheck
 * return null. getFlagCheckAlt still builds a check in that case, over an empty filter that reads
 * every bit as unset.
 */
package ks.cm.antivirus.bitset;

import android.text.TextUtils;

import ks.cm.antivirus.bitset.store.BitMaskConfig;

public class FilterProvider implements FilterSource {

    private final String key;
    private ExtraFilter extraFilter = null;
    private BitChecker filter;
    private FilterConfig config = null;
    private FlagCheck flagCheck = null;
    private IdListSource idListSource = null;
    private FlagCheckAlt flagCheckAlt = null;

    @Override
    public FilterConfig getConfig() {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (this.config != null) {
            return this.config;
        }
        this.config = new BitMaskConfig(this.key);
        return this.config;
    }

    @Override
    public FlagCheck getFlagCheck() {
        if (TextUtils.isEmpty(this.key)) {
            return null;
        }
        if (this.flagCheck == null) {
            ensureFilter();
            this.flagCheck = new Bit127Check(this.filter);
        }
        return this.flagCheck;
    }

    @Override
    public FlagCheckAlt getFlagCheckAlt() {
        if (this.flagCheckAlt == null) {
            ensureFilter();
            this.flagCheckAlt = new Bit193Check(this.filter);
        }
        return this.flagCheckAlt;
    }

    public FilterProvider(String key) {
        this.key = key;
    }

    public FilterProvider(String key, String extraKey) {
        this.key = key;
    }

    /**
     * Creates the BitSetFilter once, so both flag checks wrap the same parsed words.
     */
    private synchronized void ensureFilter() {
        if (this.filter == null) {
            this.filter = new BitSetFilter(this.key);
        }
    }
}
