/*
 * BitChecker backed by a hex string split into 16-bit words, with the lowest word taken from the
 * string's end, so bit n lives in word n/16 at position n%16. An empty key gives no words, and
 * every bit then reads as unset.
 */
package ks.cm.antivirus.bitset;

import android.text.TextUtils;

import java.util.ArrayList;

class BitSetFilter implements BitChecker {

    private ArrayList<Long> words = null;

    BitSetFilter(String key) {
        this.words = parseWords(key);
    }

    // 将十六进制字符串从末尾起每4位解析为一个16位的字
    private ArrayList<Long> parseWords(String key) {
        ArrayList<Long> words = new ArrayList<Long>();
        if (TextUtils.isEmpty(key)) {
            return words;
        }
        // The loop runs length/4+1 times. For "1A2B3" that is 2 passes, giving "A2B3" and then
        // "1". For 8 characters the third pass has length 0 and is skipped. A non-hex chunk is
        // dropped, which shifts later words down one index.
        for (int i = 0; i < (key.length() / 4) + 1; i++) {
            final int length = Math.min(4, key.length() - (i * 4));
            if (length == 0) {
                continue;
            }
            final String word = key.substring(key.length() - (i * 4) - length,
                                              key.length() - (i * 4));
            try {
                final long value = Long.parseLong(word, 16);
                words.add(Long.valueOf(value));
            } catch (Exception e) {
            }
        }
        return words;
    }

    public boolean isBitSet(int bit) {
        if (this.words == null || this.words.size() <= 0) {
            return false;
        }
        // For bit 127 this gives index 7 and mask 0x8000; for bit 193 it gives index 12 and mask
        // 0x2.
        final int index = bit / 16;
        final int mask = 1 << (bit % 16);
        // Bits past the last parsed word read as unset. bit % 16 keeps the mask within one
        // 16-bit word.
        return index >= this.words.size() ? false : (this.words.get(index).longValue() & mask) == mask;
    }
}
