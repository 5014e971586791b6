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
			// permission, falls through to the ANDROID_ID lookup.
			Method method = telephonyManager.getClass().getDeclaredMethod("getDeviceId");
			myIMEI = (String) method.invoke(telephonyManager);
		} catch (Exception e) {
			// Reached only when the reflective call throws. A null result without an exception is
			// returned as null.
			if (TextUtils.isEmpty(myIMEI)) {
				try {
					myIMEI = Settings.Secure.getString(
							TApplication.instance.getContentResolver(),
							Settings.Secure.ANDROID_ID);
				} catch (Exception e1) {
					e1.printStackTrace();
					if (TextUtils.isEmpty(myIMEI)) {
						// RandomgInfo.getRandomgInfo(16) is used only when the ANDROID_ID lookup
						// itself throws.
						myIMEI = RandomgInfo.getRandomgInfo(16);
					}
				}
			}
		}
		return myIMEI;

	}
}
