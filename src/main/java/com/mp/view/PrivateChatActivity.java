/*
 * Runs a one-to-one chat screen: it shows stored history with the user named in the intent, sends
 * text or face messages through PrivateChatTask, and appends messages pushed to it by broadcast.
 * onResume and onPause work as a pair. onResume marks the chat as active in TApplication,
 * registers a new receiver and reloads history; onPause clears those globals and unregisters that
 * receiver. The list backs the adapter, so every change is followed by notifyDataSetChanged.
 */
package com.mp.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.AppManager;
import com.mp.TApplication;
import com.mp.adapter.ChatContentAdapter;
import com.mp.adapter.FaceAdapter;
import com.mp.biz.asmackimpl.PrivateChatTask;
import com.mp.dao.MessageDAO;
import com.mp.entity.Message;
import com.mp.haoyou.R;
import com.mp.utils.ChatUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 私聊界面: 与 KEY_DATA 指定的用户的聊天记录, 文字和表情的发送. 界面在前台时
 * TApplication.toUser 为对方, 对方的消息以 ACTION_SEND_PRIVATE_CHAT_MSG 直接送到这里.
 */
public class PrivateChatActivity extends Activity {
	MyActionBar action_Bar;
	ListView lvChat;
	GridView gvFace;
	EditText etContent;
	Button btFace;
	Button btSend;

	String toUser;
	/**
	 * Message here is com.mp.entity.Message, not the Android handler message.
	 */
	ArrayList<Message> list = new ArrayList<Message>();
	ChatContentAdapter adapter;
	MsgReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_chat);
		AppManager.getInstance().addActivity(this);
		toUser = getIntent().getStringExtra("KEY_DATA");
		setViews();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TApplication.toUser = toUser;
		TApplication.isChatting = true;
		receiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_SEND_PRIVATE_CHAT_MSG");
		registerReceiver(receiver, filter);
		// History is reloaded on every resume, replacing the list, so it reflects the database
		// after time spent in the background.
		loadHistory();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TApplication.toUser = null;
		TApplication.isChatting = false;
		// Must match the registration in onResume; the receiver field holds the one registered
		// there.
		unregisterReceiver(receiver);
	}

	private void setViews() {
		action_Bar = (MyActionBar) findViewById(R.id.private_chat_actionBar);
		((TextView) action_Bar.findViewById(R.id.tv_title)).setText(toUser);
		action_Bar.hideActionButton();
		action_Bar.hideLoadingProgessBar();
		lvChat = (ListView) findViewById(R.id.lv_private_chat);
		gvFace = (GridView) findViewById(R.id.gv_private_chat_face);
		etContent = (EditText) findViewById(R.id.et_private_chat_content);
		btFace = (Button) findViewById(R.id.bt_private_chat_face);
		btSend = (Button) findViewById(R.id.bt_private_chat_send);
		adapter = new ChatContentAdapter(this, list);
		lvChat.setAdapter(adapter);
		String[] faceFileName = null;
		try {
			// Asset file names get the "face/" prefix, so a.png under assets/face becomes
			// "face/a.png"; on IOException the adapter gets null.
			faceFileName = getAssets().list("face");
			for (int i = 0; i < faceFileName.length; i++) {
				faceFileName[i] = "face/" + faceFileName[i];
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		gvFace.setAdapter(new FaceAdapter(this, faceFileName));
	}

	private void addListener() {
		btSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String body = etContent.getText().toString();
				// Empty text is not sent; the field is cleared right after the task starts,
				// without waiting for it to finish.
				if (TextUtils.isEmpty(body)) {
					return;
				}
				new PrivateChatTask(PrivateChatActivity.this).execute(toUser, body);
				etContent.setText("");
			}
		});
		btFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gvFace.setVisibility(gvFace.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		gvFace.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String fileName = (String) parent.getAdapter().getItem(position);
				// A face is sent like typed text, but its body is ChatUtil.FACE followed by the
				// asset path.
				new PrivateChatTask(PrivateChatActivity.this).execute(toUser, ChatUtil.FACE + fileName);
				gvFace.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 读出聊天记录, 对方的消息标记为已读; 未登录时没有记录
	 */
	private void loadHistory() {
		// Without a signed-in user, the list is left as it was.
		if (TApplication.currentUser == null) {
			return;
		}
		MessageDAO messageDAO = new MessageDAO(this);
		list.clear();
		list.addAll(messageDAO.queryHistory(TApplication.currentUser, toUser));
		messageDAO.markRead(TApplication.currentUser, toUser);
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message; on an empty list the position is -1.
		lvChat.setSelection(list.size() - 1);
	}

	class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects a com.mp.entity.Message under "chatContent"; it arrives only while this
			// screen is resumed, since the receiver is registered only then.
			Message message = (Message) intent.getExtras().get("chatContent");
			list.add(message);
			adapter.notifyDataSetChanged();
			lvChat.setSelection(list.size() - 1);
		}
	}

}
