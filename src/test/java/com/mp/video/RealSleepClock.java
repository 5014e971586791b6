package com.mp.video;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The paused clock, except that SystemClock.sleep off the main thread really waits (as on a
 * device) instead of moving the clock: the danmu thread then posts one line every 2 s.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long ms) {
		// Only the main looper's thread keeps the paused clock's behaviour of advancing time
		// instead of waiting.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ShadowPausedSystemClock.sleep(ms);
			return;
		}
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set.
			Thread.currentThread().interrupt();
		}
	}
}
