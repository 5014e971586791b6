/*
 * Sends one chat message on a background thread; params[0] is the recipient's user name and
 * params[1] the body. It uses the shared XMPP connection in TApplication, reconnecting and logging
 * in with stored credentials when needed. It returns "success", or null on any failure or abort,
 * and null shows a retry toast. sendmessage sends the packet, may charge the sender through the
 * cost endpoint, stores the message via MessageDAO and broadcasts it.
 */
package com.mp.biz.asmackimpl;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.mp.TApplication;
import com.mp.dao.MessageDAO;
import com.mp.entity.Message;
import com.mp.utils.ChatUtil;
import com.mp.utils.SharePreferenceUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: PrivateChatTask <br/>
 * Function: 异步发送消息. <br/>
 * 
 */
public class PrivateChatTask extends AsyncTask<String, Integer, String> {
	/**
	 * Used for the failure toast and to create the MessageDAO.
	 */
	Context context;

	public PrivateChatTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// 在这里判断网络状态
			if (TApplication.network_type != 3) {
				if (!TApplication.connection.isConnected()) { // 如果没连接上服务器
					TApplication.instance.connectChatServer();
					// After reconnecting, the user part of the connection's JID is compared with
					// currentUser; "bob@host" gives "bob". On a mismatch the task returns null
					// without sending.
					if (TApplication.connection.getUser() != null) {
						String[] jidParts = TApplication.connection.getUser()
								.split("@");
						String connectedUser = jidParts[0];
						if (!TApplication.currentUser.equals(connectedUser)) {
							return null;
						}
					}
					int count = 0;
					// 等待连接，最多约60s
					while (count < 6000 && !TApplication.connection.isConnected()) {
						count++;
						Thread.sleep(10);
					}
					if (!TApplication.connection.isConnected()) { // 等待后仍未连上服务器
						return null;
					}
					if (TApplication.connection.isConnected() // 如果连上了服务器且未登录成功
							&& !TApplication.connection.isAuthenticated()) {
						// The user name is stored under key "name" of preference group "myself",
						// and the password under "password" in a group named after that user.
						String currentUser = SharePreferenceUtils
								.getString("myself", "name");
						String currentUserPwd = SharePreferenceUtils
								.getString(currentUser, "password");
						TApplication.connection.login(currentUser,
								currentUserPwd);
						// 登录后发送消息
						sendmessage(params);
						int count1 = 0;
						while (count1 < 6000
								&& !TApplication.connection.isAuthenticated()) {
							count1++;
							Thread.sleep(10);
						}
					}
				} else {
					// The connection already exists, so the task only logs in when it is not yet
					// authenticated and then sends.
					if (!TApplication.connection.isAuthenticated()) {
						String currentUser = SharePreferenceUtils
								.getString("myself", "name");
						String currentUserPwd = SharePreferenceUtils
								.getString(currentUser, "password");
						TApplication.connection.login(currentUser,
								currentUserPwd);
					}
					sendmessage(params);
				}

			} else { // 没有网络
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return "success";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Runs on the UI thread, so the toast can be shown here.
		if (result == null) {
			Toast.makeText(context, "请稍后再试！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * sendmessage:发送消息. <br/>
	 * 
	 * @param params
	 *            接收者用户名和消息内容
	 * @return void
	 */
	@SuppressWarnings("static-access")
	private void sendmessage(String... params) {
		// The caller must pass at least two strings: the recipient first, then the body.
		String friendUser = params[0];
		String body = params[1];
		int threadId = (int) Thread.currentThread().getId();// 获得当前线程的Id
		Log.i("PrivateChatBiz", "threadId=" + threadId + "内容=" + body);
		// 记录发送时间
		long time = System.currentTimeMillis();
		String type = ChatUtil.getTag(body);
		Message msg = new Message();
		msg.setBody(body);
		msg.setFrom(TApplication.currentUser);
		msg.setTo(friendUser);
		msg.setBody(body);
		msg.setTime(time);
		msg.setType(type);
		org.jivesoftware.smack.packet.Message packet = new org.jivesoftware.smack.packet.Message();
		// Bare user names become full addresses by appending "@" and the configured chat host.
		packet.setTo(friendUser + "@" + TApplication.chatHost);
		packet.setFrom(TApplication.currentUser + "@"
				+ TApplication.chatHost);
		packet.setType(org.jivesoftware.smack.packet.Message.Type.chat);
		packet.setBody(body);
		TApplication.connection.sendPacket(packet);
		
		// 性别为男（或未知编码）时扣费
		int gen =Integer.parseInt(SharePreferenceUtils.getString(TApplication.currentUser, "gender"));
		String gender;
		switch (gen) {
		case 1:
			gender="male";
			break;
		case 2:
			gender="female";
			break;
		case 3:
			gender="unknown";
			break;
		default:
			gender="male";
			break;
		}
		// A charge is made for code 1 and for any code other than 2 and 3.
		if(gender.equals("male"))
		{
			costMoney(msg);
		}
		MessageDAO messageDAO = new MessageDAO(context);// 初始化DAO
		String bitMapAddress = SharePreferenceUtils.getString(
				"bitmapAddress", TApplication.currentUser);
		Log.i("PRIVATECHAT", "body=" + body);
		// For types 3, 4 and 5 the body is replaced by what saveImageToSdcard returns, and that
		// value is what gets stored and broadcast.
		switch (ChatUtil.getType(body)) {
		case 2:
			messageDAO
					.insert(TApplication.currentUser, friendUser, body,
							"face", time + "",
							1, bitMapAddress);
			break;
		case 3:
			body = ChatUtil.saveImageToSdcard(body, "image");
			messageDAO.insert(TApplication.currentUser, friendUser, body,
					"image", time + "", 1,
					bitMapAddress);
			break;
		case 4:
			body = ChatUtil.saveImageToSdcard(body, "aduio");
			messageDAO.insert(TApplication.currentUser, friendUser, body,
					"aduio", time + "", 1,
					bitMapAddress);
			break;
		case 5:
			body = ChatUtil.saveImageToSdcard(body, "sdcardImage");
			messageDAO.insert(TApplication.currentUser, friendUser, body,
					"sdcardImage", time + "", 1,
					bitMapAddress);
			break;
		default:
			
			messageDAO.insert(TApplication.currentUser, friendUser, body,
					"chat", "" + time, 1,
					bitMapAddress);
			break;
		}
		msg.setbitMapAddress(bitMapAddress);
		// Sets the body again so the broadcast message carries the stored form rather than the raw
		// input.
		msg.setBody(body);
		// 发送广播通知消息已发送
		Intent intent = new Intent("ACTION_SEND_PRIVATE_CHAT_MSG");
		Bundle bundle = new Bundle();
		bundle.putSerializable("chatContent", msg);
		intent.putExtras(bundle);
		Log.i("sendleavemessage", "body=" + body);
		// Sent through the application instance, so listeners receive it whichever context started
		// the task.
		TApplication.instance.sendBroadcast(intent);
	}
	/**
	 * Posts the sender, recipient and channel to /user/cost. SyncHttpClient blocks this background
	 * thread until the response arrives. The outcome is only logged and never changes the task's
	 * result.
	 */
	private void costMoney(Message msg)
	{
		RequestParams params = new RequestParams();
		String userName = msg.getFrom();
		String toName =msg.getTo();
		params.put("users_name", userName);
		params.put("mm_name", toName);
		params.put("channel", TApplication.channel);
		SyncHttpClient httpClient = new SyncHttpClient();
		httpClient.post(TApplication.address+"/user/cost",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						super.onSuccess(statusCode, headers, response);
						try {
							String status = response
									.getString("statusCode");
							if (status.equals("0000")) {
								Log.i("TAG", "聊天支付成功");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});}
}
