/*
 * Parses the hex string into a BitMask once, at construction, and answers each FilterConfig query
 * by reading one value or flag of that mask.
 */
package ks.cm.antivirus.bitset.store;

import ks.cm.antivirus.bitset.FilterConfig;
import ks.cm.antivirus.adware.detail.BitMask;

public class BitMaskConfig implements FilterConfig {
	private BitMask mask = null;
	
	public BitMaskConfig(String hexBits) {
		mask = BitMask.fromHex(hexBits);
	}
	@Override
	public int getLevel() {
		return mask.readValue();
	}
	
	@Override
	public boolean isBlocked() {
		return mask.isFlag136();
	}
	
	@Override
	public boolean isSuspicious() {
		return mask.isFlag138();
	}
	
	@Override
	public boolean isTrusted() {
		return mask.isFlag128();
	}
	
	@Override
	public boolean isActive() {
		return mask.isFlag160();
	}

	@Override
	public boolean isRisky() {
		// Derived rather than stored: true when either the blocked or the suspicious flag is set.
		return isBlocked() || isSuspicious();
	}
}
