/*
 * Keeps a single shared count of failed password attempts, created lazily through the holder on
 * the first getInstance call.
 */
package ks.cm.antivirus.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class PasswordAttemptCounter {
	private static LazySingleton<PasswordAttemptCounter> holder = new LazySingleton<PasswordAttemptCounter>() {
		@Override
		protected PasswordAttemptCounter create() {
			return createInstance();
		}

		
		protected PasswordAttemptCounter createInstance() {
			return new PasswordAttemptCounter();
		}
	};
	
	public static PasswordAttemptCounter getInstance() {
		return holder.get();
	}
	
	
	/**
	 * AtomicInteger keeps concurrent increments and resets from being lost.
	 */
	private AtomicInteger failureCount = new AtomicInteger(0);
	public void recordFailure() {
		failureCount.incrementAndGet();
	}
	
	public void reset() {
		failureCount.set(0);
	}
}
