package com.mp.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mp.TApplication;

import java.lang.reflect.Method;

public class PhoneUtils {
	public static String getIMEI() {
		String myIMEI = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) TApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId is called through reflection. Any exception, such as a missing method or
			// permission, or an empty result falls through to the ANDROID_ID lookup.
			Method method = telephonyManager.getClass().getDeclaredMethod("getDeviceId");
			myIMEI = (String) method.invoke(telephonyManager);
		} catch (Exception e) {
			// 取不到设备号时改用下面的ANDROID_ID
		}
		if (TextUtils.isEmpty(myIMEI)) {
			try {
				myIMEI = Settings.Secure.getString(
						TApplication.instance.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (TextUtils.isEmpty(myIMEI)) {
				// RandomgInfo.getRandomgInfo(16) is used when the ANDROID_ID lookup throws or
				// gives no id.
				myIMEI = RandomgInfo.getRandomgInfo(16);
			}
		}
		return myIMEI;

	}
}
