/*
 * Shows each searched UserEntity as a row of avatar, name, ID and an add button, reusing rows
 * through a UserHolder tag. The avatar comes from the file of the same name in IMAGE_PATH when it
 * exists, otherwise from the server through ImageLoadUtil. Pressing the button posts the current
 * user and the row's name to /Friends/saveFriends on the shared async client, and the status code
 * in the reply picks the text passed to the handler.
 */
package com.mp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mp.TApplication;
import com.mp.entity.UserEntity;
import com.mp.haoyou.R;
import com.mp.utils.Consts;
import com.mp.utils.ImageLoadUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索到的用户: 头像, 名字, ID 和加好友按钮. 加好友的结果以 arg1 1, obj 文字发给 handler.
 */
public class Userdatpter extends BaseAdapter {
	ArrayList<UserEntity> list;
	LayoutInflater inflater;
	Context context;
	Handler handler;

	public Userdatpter(Context context, ArrayList<UserEntity> list, Handler handler) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		UserHolder holder;
		// final so the click listener made below can use it; each bind sets a new listener, so a
		// recycled row always adds the user it shows now.
		final UserEntity entity = list.get(position);
		if (convertView == null) {
			holder = new UserHolder();
			convertView = inflater.inflate(R.layout.userdatpter_item, null);
			holder.view = (CircleImageView) convertView.findViewById(R.id.civ_user_item_pic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_user_item_name);
			holder.tvId = (TextView) convertView.findViewById(R.id.tv_user_item_id);
			holder.button = (Button) convertView.findViewById(R.id.bt_user_item_add);
			convertView.setTag(holder);
		} else {
			holder = (UserHolder) convertView.getTag();
		}
		holder.tvName.setText(entity.getName());
		holder.tvId.setText("ID：" + entity.getUser_id());

		String netAddress = entity.getUser_picture();
		// With a null address nothing is loaded into the avatar view.
		if (netAddress != null) {
			// Splits after the last slash as the topic list does: "img/u.png" gives fileName
			// "u.png" and fileAddress "img/", and the network form puts "image" before the name.
			int index = netAddress.lastIndexOf("/") + 1;
			String fileName = netAddress.substring(index);
			String fileAddress = netAddress.substring(0, index);
			if (new File(Consts.IMAGE_PATH, fileName).exists()) {
				ImageLoadUtil.disPlaySdcardImage(holder.view.getContext(), Consts.IMAGE_PATH + "/" + fileName, holder.view);
			} else {
				try {
					// Any exception thrown while starting the network load falls back to the
					// launcher icon.
					ImageLoadUtil.disPlayNetworkImage(holder.view.getContext(),
							TApplication.address + fileAddress + "image" + fileName, holder.view);
				} catch (Exception e) {
					holder.view.setImageResource(R.drawable.ic_launcher);
					e.printStackTrace();
				}
			}
		}

		// 向这个用户发送好友请求
		holder.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				params.put("username", TApplication.currentUser);
				params.put("friendsname", entity.getName());
				TApplication.asyncHttpClient.post(TApplication.address + "/Friends/saveFriends", params,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								Log.i("AddFriend", "response=" + response.toString());
								try {
									// Only "0000" and "1111" produce a message; any other code
									// sends nothing, and a reply without statusCode throws
									// JSONException, which is only printed.
									String result = response.getString("statusCode");
									if (result.equals("0000")) {
										sendResult("添加成功");
									} else if (result.equals("1111")) {
										sendResult("已经是好友！");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
		});
		return convertView;
	}

	/**
	 * A new Message is made on every call, since a Message already sent cannot be sent again.
	 */
	private void sendResult(String text) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.obj = text;
		handler.sendMessage(msg);
	}

	class UserHolder {
		CircleImageView view;
		TextView tvName;
		TextView tvId;
		Button button;
	}
}
