/*
 * Stand-in for Vitamio's log helper (part of a native video player with no JVM build): it writes
 * to Android's log.
 */
package io.vov.vitamio.utils;

public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
