/*
 * Reads one string value from the application's manifest meta-data.
 */
package com.mp.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtils {
	/**
	 * 读取 AndroidManifest.xml 中 application 的 meta-data
	 */
	public static String getAppMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				// Null comes back when the key is missing or its value is not a string. A missing
				// bundle or an unknown package also yields null.
				return info.metaData.getString(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
