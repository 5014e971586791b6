/*
 * Reads and writes private SharedPreferences files through the application instance, and stores a
 * user's profile in a file named after that user. putUser and getUser must use the same key
 * strings. getUser fills every field from that file, so a missing key comes back as "" or 0.
 */
package com.mp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mp.TApplication;
import com.mp.entity.UserEntity;

/**
 * 读写应用的 SharedPreferences: 第一个参数是文件名 ("myself", 用户名, "bitmapAddress" 等),
 * 第二个是键. 没有的值读作 "", 0 或 false.
 */
public class SharePreferenceUtils {

	private static SharedPreferences getPreferences(String file) {
		// TApplication.instance must already be set before any call, or this throws a
		// NullPointerException.
		return TApplication.instance.getSharedPreferences(file,
				Context.MODE_PRIVATE);
	}

	public static String getString(String file, String key) {
		return getPreferences(file).getString(key, "");
	}

	public static void putString(String file, String key, String value) {
		// commit writes synchronously on the calling thread.
		getPreferences(file).edit().putString(key, value).commit();
	}

	public static int getInt(String file, String key) {
		return getPreferences(file).getInt(key, 0);
	}

	public static void putInt(String file, String key, int value) {
		getPreferences(file).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(String file, String key) {
		return getPreferences(file).getBoolean(key, false);
	}

	public static void putBoolean(String file, String key, boolean value) {
		getPreferences(file).edit().putBoolean(key, value).commit();
	}

	/**
	 * 把用户保存在以用户名命名的文件中
	 * @param savePassword 是否记住密码 (自动登录要用它); false 时删掉已存的密码
	 */
	public static void putUser(UserEntity user, boolean savePassword) {
		// Each user name gets a separate file, so several accounts on one device keep separate
		// profiles.
		SharedPreferences.Editor editor = getPreferences(user.getName()).edit();
		editor.putString("userid", user.getUser_id());
		editor.putString("gender", user.getGender());
		editor.putString("level", user.getLevel());
		editor.putString("vitualgold", user.getVitual_gold());
		editor.putString("userpicture", user.getUser_picture());
		editor.putString("hollyname", user.getHollyname());
		editor.putString("mail", user.getMail());
		editor.putString("alipayaccount", user.getAlipay_account());
		if (savePassword) {
			editor.putString("password", user.getPassword());
		} else {
			// A password kept by an earlier save is deleted here.
			editor.remove("password");
		}
		editor.commit();
	}

	/**
	 * 读回 putUser 保存的用户
	 */
	public static UserEntity getUser(String name) {
		UserEntity user = new UserEntity();
		user.setName(name);
		user.setPassword(getString(name, "password"));
		user.setUser_id(getString(name, "userid"));
		user.setGender(getString(name, "gender"));
		user.setLevel(getString(name, "level"));
		user.setVitual_gold(getString(name, "vitualgold"));
		user.setUser_picture(getString(name, "userpicture"));
		user.setHollyname(getString(name, "hollyname"));
		user.setMail(getString(name, "mail"));
		user.setAlipay_account(getString(name, "alipayaccount"));
		// putUser does not write "purpose", so this is 0 unless putInt stored it in this user's
		// file.
		user.setPurpose(getInt(name, "purpose"));
		return user;
	}
}
