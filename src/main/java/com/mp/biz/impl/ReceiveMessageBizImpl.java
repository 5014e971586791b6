/*
 * Fetches the messages the server holds for the current user and hands each one to local storage
 * and to the rest of the app. The constructor sends the request and returns before any reply
 * arrives. In the callback each message body is typed by ChatUtil, image payloads are moved to
 * sdcard, the row is written through MessageDAO, and the Message is broadcast.
 */
package com.mp.biz.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mp.TApplication;
import com.mp.biz.ReceiveMessageBiz;
import com.mp.dao.MessageDAO;
import com.mp.entity.Message;
import com.mp.utils.ChatUtil;
import com.mp.utils.JsonParser;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 接收服务器为当前用户保存的留言: 创建时即去获取, 存为未读并以 ACTION_SEND_LEAVE_MSG 广播.
 */
public class ReceiveMessageBizImpl implements ReceiveMessageBiz {
	Context context;

	public ReceiveMessageBizImpl(Context context) {
		this.context = context;
		receiverRealMessage();
	}

	@Override
	public void receiverRealMessage() {
		RequestParams params = new RequestParams();
		params.put("usersname", TApplication.currentUser);
		TApplication.asyncHttpClient.post(TApplication.address + "/user/getrealmessage", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						ArrayList<Message> list = JsonParser.parseRealMessage(response);
						MessageDAO messageDAO = new MessageDAO(context);
						for (Message message : list) {
							String content = message.getBody();
							// 图片和TApplication收到的一样先存到sd卡
							int type = ChatUtil.getType(content);
							// Types 3 and 5 are the "[image]" and "[sdcardImage]" prefixes.
							// saveImageToSdcard swaps their Base64 payload for "file:" plus a path
							// and keeps the prefix. If writing fails, it returns the body
							// unchanged. Other types, audio included, are stored as received.
							if (type == 3 || type == 5) {
								content = ChatUtil.saveImageToSdcard(content, "image");
							}
							// The tag is taken from the stored content, whose prefix is kept, so a
							// saved image still maps to "image".
							message.setType(ChatUtil.getTag(content));
							message.setRead(1);
							// The 1 is the read column, which MessageDAO counts as unread.
							messageDAO.insert(message.getFrom(), message.getTo(), content,
									message.getType(), message.getTime() + "", 1,
									message.getbitMapAddress());
							Intent intent = new Intent("ACTION_SEND_LEAVE_MSG");
							Bundle bundle = new Bundle();
							// The broadcast object keeps the body as received; only the stored row
							// carries the sdcard path.
							bundle.putSerializable("chatContent", message);
							intent.putExtras(bundle);
							context.sendBroadcast(intent);
						}
					}
				});
	}

}
