/*
 * Binds the received messages to list rows, each showing the sender's avatar, a name, a formatted
 * time, a short preview of the body and an unread count. getView inflates a row once, keeps its
 * child views in a MessageHolder stored as the view's tag, and refills them from the message at
 * that position on every call. Each bind also attaches three click handlers. Tapping the avatar
 * opens LifePhotoActivity and tapping the row opens PrivateChatActivity, both for the sender. The
 * add button posts a friend request and reports the server's answer to the Handler passed to the
 * constructor.
 */
package com.mp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mp.TApplication;
import com.mp.entity.Message;
import com.mp.haoyou.R;
import com.mp.utils.ChatUtil;
import com.mp.utils.Consts;
import com.mp.utils.ImageLoadUtil;
import com.mp.utils.TimeUtils;
import com.mp.view.LifePhotoActivity;
import com.mp.view.PrivateChatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 适配器来接收消息
 */
public class MessageAdatpter extends BaseAdapter {

	/**
	 * The empty list is only a default; the constructor replaces it with the caller's list, so
	 * later changes the caller makes to that list show up on the next refresh.
	 */
	ArrayList<Message> list = new ArrayList<Message>();
	LayoutInflater inflater;
	Context context;
	/**
	 * Receives the friend-request outcome messages sent from the add button's HTTP callback.
	 */
	Handler handler;

	public MessageAdatpter(Context context, ArrayList<Message> list,
			Handler handler) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its MessageHolder as its tag, so the findViewById lookups
		// run only when a row is first inflated.
		final MessageHolder messageHolder;
		final Message entity = list.get(position);
		if (convertView == null) {
			messageHolder = new MessageHolder();
			convertView = inflater.inflate(R.layout.lv_message_item, null);
			messageHolder.view = (CircleImageView) convertView
					.findViewById(R.id.civ_message_item_pic);
			messageHolder.button = (ImageView) convertView
					.findViewById(R.id.bt_message_item_add);
			messageHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_message_item_time);
			messageHolder.tvBase = (TextView) convertView
					.findViewById(R.id.tv_message_item_base);
			messageHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_message_item_name);
			messageHolder.tvNum = (TextView) convertView
					.findViewById(R.id.tv_message_num);
			convertView.setTag(messageHolder);
		} else {
			messageHolder = (MessageHolder) convertView.getTag();
		}
		// The numeric time is turned into a string by concatenation before TimeUtils formats it
		// for display.
		String time = TimeUtils.getTime(entity.getTime() + "");
		messageHolder.tvTime.setText(time);
		String base = entity.getBody();
		// ChatUtil classifies the trimmed body. Type 4 shows the voice label, 2 the emoji label,
		// and 3 and 5 both show the picture label. Any other type is treated as plain text.
		int type = ChatUtil.getType(base.trim());
		if (type == 4) {
			messageHolder.tvBase.setText("语音！");
		}else if (type == 2) {
			messageHolder.tvBase.setText("表情！");
		}else if (type == 3) {
			messageHolder.tvBase.setText("图片！");
		}else if(type==5){
			messageHolder.tvBase.setText("图片！");
		}else {
			// Plain text of more than 10 characters is cut to its first 10 characters plus "...".
			// For example, a 12-character body shows 10 characters and the ellipsis. A body of
			// exactly 10 characters is shown whole.
			if (base.length() > 10) {
				messageHolder.tvBase
						.setText(base.substring(0, 10) + "...");
			} else {
				messageHolder.tvBase.setText(base);
			}
		}
		final String name = entity.getFrom();
		String hollyName = entity.getFromHollyName();

		// A non-empty display name wins; otherwise the raw sender id from getFrom is shown.
		if (!TextUtils.isEmpty(hollyName)) {
			messageHolder.tvName.setText(hollyName);
		} else {
			messageHolder.tvName.setText(name);
		}

		// The avatar address is split at its last "/". For "/upload/a.png", fileName is "a.png"
		// and fileAddress is "/upload/", so a cache miss loads address + "/upload/imagea.png".
		String netAddress = entity.getbitMapAddress();
		if (!TextUtils.isEmpty(netAddress)) {
			int lastSeparatorIndex = netAddress.lastIndexOf("/");
			String fileName = netAddress.substring(netAddress
					.lastIndexOf("/") + 1);
			String fileAddress = netAddress.substring(0,
					lastSeparatorIndex + 1);

			File bitMapFile = new File(Consts.IMAGE_PATH, fileName);
			// A file of the same name in the local image directory is used first, so the network
			// is skipped for avatars already on disk.
			if (bitMapFile.exists()) {
				ImageLoadUtil.disPlaySdcardImage(messageHolder.view
						.getContext(), Consts.IMAGE_PATH + "/" + fileName,
						messageHolder.view);
			} else {
				try {
					// Makes sure the local image directory exists before the network load is
					// started.
					File dir = new File(Consts.IMAGE_PATH);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					ImageLoadUtil.disPlayNetworkImage(
							messageHolder.view.getContext(),
							TApplication.address + fileAddress + "image"
									+ fileName, messageHolder.view);
				} catch (Exception e) {
					// If starting the load throws, the launcher icon is shown instead.
					messageHolder.view
							.setImageResource(R.drawable.ic_launcher);
					e.printStackTrace();
				}
			}
		} else {
			// With no avatar address the launcher icon is set explicitly, so a recycled row does
			// not keep another sender's picture.
			messageHolder.view.setImageResource(R.drawable.ic_launcher);
		}
		
		
		// show the unread message count
		if (entity.getNum()>=1) {
			messageHolder.tvNum.setVisibility(View.VISIBLE);
			messageHolder.tvNum.setText(entity.getNum()+"");
			messageHolder.tvBase.setTextColor(context.getResources().getColor(R.color.dark_gray));
		}else {
			messageHolder.tvNum.setVisibility(View.GONE);
			messageHolder.tvBase.setTextColor(Color.GRAY);
		}

		// Listeners are set again on every bind, so a recycled row always acts on its current
		// message through the captured final name and entity.
		messageHolder.view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(context,
							LifePhotoActivity.class);
					intent.putExtra("name", name);
					intent.putExtra("getCurrent", 2);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		
		// send a friend request to the message sender
		
		messageHolder.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// add
				RequestParams params = new RequestParams();
				// The request pairs the logged-in user with the message's sender id.
				params.put("username", TApplication.currentUser);
				params.put("friendsname", name);
				Log.i("AddFriend", "begintoadd");
				TApplication.asyncHttpClient.post(TApplication.address
						+ "/Friends/saveFriends", params,
						new JsonHttpResponseHandler() {
							// message返回的json格式数据
							@Override
							public void onSuccess(int statusCode,
									Header[] headers,
									JSONObject response) {
								super.onSuccess(statusCode, headers,
										response);
								Log.i("AddFriend", "response="
										+ response.toString());
								try {
									String result = response
											.getString("statusCode");
									// "0000" reports a successful add and "1111" reports that the
									// two are already friends. Both send what 3 with a one-element
									// String array as obj. Any other status code sends nothing.
									if (result.equals("0000")) {
										android.os.Message mess = new android.os.Message();
										mess.obj = new String[] { "添加成功" };
										mess.what = 3;
										handler.sendMessage(mess);
									} else if (result.equals("1111")) {
										android.os.Message mess = new android.os.Message();
										mess.obj = new String[] { "已经是好友！" };
										mess.what = 3;
										handler.sendMessage(mess);
									}
								} catch (JSONException e) {
									// A response without a statusCode field is only logged, and
									// the handler is not notified.
									e.printStackTrace();
								}
							}
						});
			}

		});

		// Tapping anywhere else on the row opens the private chat, with the sender id passed under
		// KEY_DATA.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(context,
							PrivateChatActivity.class);
					intent.putExtra("KEY_DATA", entity.getFrom());
					intent.putExtra("getCurrent", 4);
					context.startActivity(intent);
				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so each bind only sets values on them.
	 */
	class MessageHolder {
		CircleImageView view;
		TextView tvTime;
		TextView tvName;
		TextView tvBase;
		ImageView button;
		TextView tvNum;
	}
}
