/*
 * Stand-in for the Vitamio player library (a native video player with no JVM build): its
 * playback goes through Android's own MediaPlayer, so there is nothing to initialise.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	public static boolean isInitialized(Context context) {
		return true;
	}
}
