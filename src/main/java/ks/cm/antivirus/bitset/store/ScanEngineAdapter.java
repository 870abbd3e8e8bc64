package ks.cm.antivirus.bitset.store;

import ks.cm.antivirus.bitset.FilterConfig;
import ks.cm.antivirus.adware.detail.BitMask;

public class ScanEngineAdapter implements FilterConfig {
	private BitMask engine = null;
	
	public ScanEngineAdapter(String hexBits) {
		engine = BitMask.fromHex(hexBits);
	}
	@Override
	public int getLevel() {
		return engine.readValue();
	}
	
	@Override
	public boolean isBlocked() {
		return engine.isFlag136();
	}
	
	@Override
	public boolean isSuspicious() {
		return engine.isFlag138();
	}
	
	@Override
	public boolean isTrusted() {
		return engine.isFlag128();
	}
	
	@Override
	public boolean isActive() {
		return engine.isFlag160();
	}

	@Override
	public boolean isRisky() {
		return isBlocked() || isSuspicious();
	}
}
