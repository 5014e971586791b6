/*
 * Runs a login on a new thread with a blocking HTTP client: the name and password are posted to
 * /user/login, and a reply whose statusCode is "0000" is parsed into the user. loginSuccess stores
 * the user and login flags in preferences and in TApplication's static fields, then logs into the
 * chat connection, waiting on TApplication.instance for it to connect, and only then sends the
 * result. Any other status, an unreadable statusCode or an HTTP failure sends the failure result
 * instead.
 */
package com.mp.biz.impl;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.mp.TApplication;
import com.mp.biz.Factory;
import com.mp.biz.LoginBiz;
import com.mp.entity.UserEntity;
import com.mp.utils.JsonParser;
import com.mp.utils.SharePreferenceUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: 先在服务器登录并保存用户, 再登录聊天服务器. 结果以 ACTION_LOGIN_RESULT 广播
 * (KEY_DATA 1 成功, 2 失败); 有 handler 时成功另发 arg1 7, obj "success".
 */
public class LoginBizImpl implements LoginBiz {
	Handler handler;

	public LoginBizImpl() {
	}

	public LoginBizImpl(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void login(final UserEntity u, final String caller) {
		// 聊天服务器的登录会阻塞, 整个登录在子线程中进行
		new Thread() {
			public void run() {
				// SyncHttpClient runs its callbacks on this same thread, so loginSuccess and its
				// waits also run off the main thread.
				SyncHttpClient httpClient = new SyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("name", u.getName());
				params.put("password", u.getPassword());
				httpClient.post(TApplication.address + "/user/login", params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (response.getString("statusCode").equals("0000")) {
								UserEntity user = JsonParser.parserUserJson(response);
								loginSuccess(user, u.getPassword());
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached for any status but "0000" and for a reply whose statusCode
						// cannot be read.
						sendResult(2);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Log.i("LoginBizImpl", caller + " login failed");
						sendResult(2);
					}
				});
			}
		}.start();
	}

	private void loginSuccess(UserEntity user, String password) {
		String name = user.getName();
		// 将数据存到sp中
		SharePreferenceUtils.putUser(user, true);
		SharePreferenceUtils.putString("myself", "name", name);
		SharePreferenceUtils.putBoolean("myself", "haveLogin", true);
		TApplication.currentUser = name;
		TApplication.user_ID = user.getUser_id();
		TApplication.thisLogin = true;
		// The chat login runs to its end, whether it logs in or not, before the success broadcast
		// is sent.
		loginOpenfire(name, password);
		sendResult(1);
		if (handler != null) {
			Message msg = new Message();
			msg.arg1 = 7;
			msg.obj = "success";
			handler.sendMessage(msg);
		} else {
			// 接收离线时的留言; 它用 AsyncHttpClient, 要在有 Looper 的主线程中创建
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Factory.getreceiveMessageBizImpl(TApplication.instance);
				}
			});
		}
	}

	/**
	 * 在openfire上登录. 连接由TApplication的连接线程建立, 连上后它会notify; 断开过的连接
	 * (disconnect会清掉监听) 换成connectChatServer建的新连接.
	 */
	private void loginOpenfire(String name, String password) {
		try {
			waitConnected();
			// 已用别的账户登录时先断开
			if (TApplication.connection.isAuthenticated()) {
				// The chat user id carries the name before an "@", e.g. "tom@server" gives "tom";
				// already logged in under the same name means there is nothing more to do.
				if (TApplication.connection.getUser().split("@")[0].equals(name)) {
					return;
				}
				TApplication.connection.disconnect();
			}
			// Also covers a connection that did not come up within the first wait.
			if (!TApplication.connection.isConnected()) {
				TApplication.instance.connectChatServer();
				waitConnected();
			}
			TApplication.connection.login(name, password);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void waitConnected() throws InterruptedException {
		// wait may only be called while holding the monitor of the object waited on.
		synchronized (TApplication.instance) {
			// At most 30 waits of 100 ms, about three seconds; a notify on TApplication.instance
			// ends a wait early, and the method returns without error if the connection is still
			// down.
			for (int i = 0; i < 30 && !TApplication.connection.isConnected(); i++) {
				TApplication.instance.wait(100);
			}
		}
	}

	private void sendResult(int result) {
		Intent intent = new Intent("ACTION_LOGIN_RESULT");
		intent.putExtra("KEY_DATA", result);
		TApplication.instance.sendBroadcast(intent);
	}

}
