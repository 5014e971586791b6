/*
 * Runs a polling loop on a Handler. Each run of the Runnable asks the server for the current
 * user's record and schedules itself again 10 seconds later. Starting the service restarts the
 * loop, and destroying it stops the loop.
 */
package com.mp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mp.TApplication;
import com.mp.entity.UserEntity;
import com.mp.utils.JsonParser;
import com.mp.utils.SharePreferenceUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 定时从服务器取当前用户的金币, 存到该用户的 "vitualgold"
 */
public class GoldService extends Service {
	/** 10秒 取一次 */
	private static final long PERIOD = 10000;
	/**
	 * Created with no Looper argument, so runs are posted to the looper of the thread that builds
	 * the service.
	 */
	private Handler handler = new Handler();
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			refreshGold();
			// Reposting right after the request is sent keeps the loop going whether or not the
			// request succeeds.
			handler.postDelayed(this, PERIOD);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing first keeps repeated starts from running two loops at once.
		handler.removeCallbacks(refresh);
		handler.post(refresh);
		// Asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(refresh);
		super.onDestroy();
	}

	private void refreshGold() {
		final String name = TApplication.currentUser;
		// With no user this round is skipped, but the loop keeps polling.
		if (TextUtils.isEmpty(name)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("name", name);
		TApplication.asyncHttpClient.post(TApplication.address
				+ "/user/userSearchNoPassworld", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						UserEntity user = JsonParser.parserUserJson(response);
						// 查询失败时 name 为空, 不覆盖已存的金币
						if (name.equals(user.getName())) {
							SharePreferenceUtils.putString(name, "vitualgold",
									user.getVitual_gold());
						}
					}
				});
	}
}
