/*
 * Reads and writes values as text in one private preferences file. put stores String.valueOf of
 * the object, so a null is saved as "null", and get returns the stored text or String.valueOf of
 * the default.
 */
package com.mp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 一次性标记 (key2..key6 等) 保存在同一个 preferences 文件中, 值以文本保存.
 */
public class SPUtils {
	public static final String FILE_NAME = "share_data";

	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(key, String.valueOf(defaultObject));
	}

	public static void put(Context context, String key, Object object) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// commit writes to disk before returning, so a get right after sees the new value.
		sp.edit().putString(key, String.valueOf(object)).commit();
	}
}
