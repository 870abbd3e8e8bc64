/*
 * Checks how FilterProvider turns a hex key into a FilterConfig with a level and four flags, plus
 * two flag checks. An empty key is expected to give no config and no primary flag check, while an
 * unparsable key gives a config with level zero.
 */
package ks.cm.antivirus.bitset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterProviderTest {

    /**
     * Builds the key as the level shifted left by 129 bits, with each listed bit set, written in
     * lowercase hex; key(2, 136, 138) sets bits 130, 136 and 138.
     */
    private static String key(int level, int... bits) {
        BigInteger n = BigInteger.valueOf(level).shiftLeft(129);
        for (int bit : bits) {
            n = n.setBit(bit);
        }
        return n.toString(16);
    }

    @Test
    public void cloudKeyDecodesIntoFlagsAndLevel() {
        // Bits 127, 128, 160 and 193 are expected to yield trusted, active and both flag checks,
        // while blocked and suspicious stay off.
        FilterProvider provider = new FilterProvider(key(37, 128, 160, 127, 193));
        FilterConfig config = provider.getConfig();
        assertEquals(37, config.getLevel());
        assertTrue(config.isTrusted());
        assertTrue(config.isActive());
        assertFalse(config.isBlocked());
        assertFalse(config.isSuspicious());
        assertTrue(provider.getFlagCheck().isFlagged());
        assertTrue(provider.getFlagCheckAlt().isFlaggedAlt());

        FilterProvider other = new FilterProvider(key(2, 136, 138));
        assertEquals(2, other.getConfig().getLevel());
        assertTrue(other.getConfig().isBlocked());
        assertTrue(other.getConfig().isSuspicious());
        assertFalse(other.getConfig().isTrusted());
        assertFalse(other.getFlagCheck().isFlagged());
        assertFalse(other.getFlagCheckAlt().isFlaggedAlt());
    }

    @Test
    public void emptyOrBadKeysReportNothing() {
        // An empty key gives a null config and a null primary check, yet the alternate check is
        // still returned and reports not flagged.
        FilterProvider empty = new FilterProvider("");
        assertNull(empty.getConfig());
        assertNull(empty.getFlagCheck());
        assertFalse(empty.getFlagCheckAlt().isFlaggedAlt());

        // A non-hex key still produces a config, with level 0 and not trusted.
        FilterConfig bad = new FilterProvider("not-hex").getConfig();
        assertEquals(0, bad.getLevel());
        assertFalse(bad.isTrusted());
    }
}
