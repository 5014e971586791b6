/*
 * Stand-in for the Baidu mobile statistics SDK (an analytics service that can't be had here):
 * it counts page views and time on each page locally, in the log, and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class StatService {
	private static final HashMap<String, Long> resumed = new HashMap<String, Long>();

	public static synchronized void onResume(Context context) {
		resumed.put(context.getClass().getName(), System.currentTimeMillis());
	}

	public static synchronized void onPause(Context context) {
		Long start = resumed.remove(context.getClass().getName());
		if (start != null) {
			Log.i("StatService", context.getClass().getSimpleName() + " viewed "
					+ (System.currentTimeMillis() - start) + " ms");
		}
	}
}
