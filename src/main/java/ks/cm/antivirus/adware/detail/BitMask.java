/*
 * Turns a number written as a string into a 256-entry array holding one bit per byte, where index
 * k is bit k of the number counting from the least significant bit. fromHex keeps one shared
 * instance per hex string, and callers read fixed positions through the flag getters and
 * readValue. A parse failure is swallowed and leaves every bit zero, so all flags read false and
 * readValue returns 0.
 */
package ks.cm.antivirus.adware.detail;

import java.math.BigInteger;
import java.util.HashMap;

public class BitMask {
	/**
	 * Never evicted, and keyed by the exact string, so different letter case or leading zeros give
	 * separate entries.
	 */
	private static final HashMap<String, BitMask> cache = new HashMap<String, BitMask>();
	private final byte[] bits = new byte[256];

	public BitMask(String data, int radix) {
		try {
			BigInteger num = new BigInteger(data, radix);
			fillBits(num, bits);
		} catch (Throwable e) {
		}
	}

	public static BitMask fromHex(String hex) {
		synchronized (cache) {
			BitMask mask = cache.get(hex);
			if (mask == null) {
				mask = new BitMask(hex, 16);
				cache.put(hex, mask);
			}
			return mask;
		}
	}

	private static byte[] expandBits(byte[] raw) {
		assert (raw.length == 32);
		byte[] bits = new byte[raw.length * 8];
		for (int i = 0; i < raw.length; ++i) {
			for (int j = 0; j < 8; ++j) {
				// Bit j of byte i, counting from its low bit, lands at i*8+7-j, so the list reads
				// most significant bit first; byte 0x05 becomes 0,0,0,0,0,1,0,1.
				int destIndex = i * 8 + (8 - 1) - j;
				byte fill = (byte) ((raw[i] >> j) & 0x01);
				bits[destIndex] = fill;
			}
		}
		return bits;
	}

	private static byte[] packBits(byte[] bits) {
		int remainder = bits.length % 8;
		int count = bits.length / 8 + (remainder == 0 ? 0 : 1);
		byte[] packed = new byte[count];
		for (int i = 0; i < bits.length; ++i) {
			int slot = i / 8;
			int slot_delta = i % 8;
			if (slot_delta == 0) {
				packed[0] = 0;
			}
			if (bits[i] != 0) {
				packed[slot] |= 1 << slot_delta;
			}
		}
		return packed;
	}

	private byte[] padTo32(byte[] raw) {
		if (raw.length != 32) {
			byte[] res = new byte[32];
			for (int j = 0; j < 32; ++j) {
				if (j >= 32 - raw.length) {
					// Right-aligns the bytes: a 2-byte input fills slots 30 and 31, and a 33-byte
					// input carrying toByteArray's sign byte keeps its last 32.
					res[j] = raw[raw.length - 32 + j];
				} else {
					res[j] = 0;
				}
			}
			raw = res;
		}
		return raw;
	}

	private void fillBits(BigInteger data, byte[] bits) {
		assert (bits.length == 256);
		byte[] raw = data.toByteArray();
		raw = padTo32(raw);
		byte[] bitList = expandBits(raw);
		// Reversing the big-endian bit list puts the least significant bit at index 0.
		bitList = reverseBytes(bitList);
		assert (bitList.length <= 256);
		for (int j = 0; j < bits.length; ++j) {
			if (j < bitList.length) {
				bits[j] = bitList[j];
			} else {
				bits[j] = 0;
			}
		}
	}

	private byte[] reverseBytes(byte[] source) {
		byte[] reversed = new byte[source.length];
		for (int i = 0; i < source.length; ++i) {
			reversed[i] = source[source.length - (1 + i)];
		}
		return reversed;
	}

	// Six-bit value stored in bits 129..134.
	public int readValue() {
		// packBits puts val[i] into bit i of the result, so bits 129 and 131 set give 1 + 4 = 5;
		// the range is 0 to 63.
		byte[] val = new byte[6];
		System.arraycopy(bits, 129, val, 0, val.length);
		val = packBits(val);
		return val[0];
	}

	public boolean isFlag128() {
		return bits[128] != 0;
	}

	public boolean isFlag138() {
		return bits[138] != 0;
	}

	public boolean isFlag136() {
		return bits[136] != 0;
	}

	public boolean isFlag160() {
		return bits[160] != 0;
	}
}
