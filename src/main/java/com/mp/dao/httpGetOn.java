/*
 * The constructor does all the work. It reads the active network once and writes the code to the
 * shared TApplication.network_type, so the value reflects only the moment of construction.
 */
package com.mp.dao;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mp.TApplication;

/**
 * 检查网络, 结果放在 TApplication.network_type: 1 wifi, 2 移动网络, 3 没有网络
 */
public class httpGetOn {

	public httpGetOn(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			TApplication.network_type = 3;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			TApplication.network_type = 1;
		} else {
			TApplication.network_type = 2;
		}
	}
}
