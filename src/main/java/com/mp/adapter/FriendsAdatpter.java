/*
 * Binds a list of MMEntity records to ListView rows built from item_lv_friends, reusing each row's
 * child views through an EatMMHolder kept as the row's tag. Each row shows age and province,
 * display name, distance in km, virtual gold and an avatar loaded either from the local image
 * cache or from the server. Tapping the avatar opens LifePhotoActivity, tapping the row opens
 * PrivateChatActivity, and the gift button posts a one-rose request to the wealth endpoint. A JSON
 * reply writes the sender's new gold balance into the TextView given at construction and sends the
 * caller's Handler a message with what set to 4, carrying a two-string array.
 */
package com.mp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mp.TApplication;
import com.mp.entity.MMEntity;
import com.mp.entity.UserEntity;
import com.mp.haoyou.R;
import com.mp.utils.Consts;
import com.mp.utils.ImageLoadUtil;
import com.mp.utils.JsonParser;
import com.mp.utils.SharePreferenceUtils;
import com.mp.view.LifePhotoActivity;
import com.mp.view.PrivateChatActivity;
import com.mp.view.RechargeActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsAdatpter extends BaseAdapter{
	/**
	 * The constructor replaces this empty list with the caller's list, and the adapter keeps that
	 * same reference, so changes the owner makes are seen on the next getView.
	 */
	ArrayList<MMEntity> list = new ArrayList<MMEntity>();
	Context context;
	LayoutInflater inflater;
	/**
	 * Shared by every row: each JSON gift reply writes the new gold balance here, so the view
	 * shows whichever reply arrived last.
	 */
	TextView textView;
	/**
	 * Gets one message per JSON gift reply: what is 4 and obj is a String[2] holding the status
	 * text first and the gold balance second.
	 */
	Handler handler;


	public FriendsAdatpter(Context context, ArrayList<MMEntity> list,TextView textView,Handler handler) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.textView = textView;
		this.handler= handler;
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
		// The row id is simply the index, so an id follows the position, not the entity.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MMEntity entity = list.get(position);
		EatMMHolder eatMMHolder = null;
		// Child views are looked up only when a row is first inflated; a recycled row gets its
		// holder back from the tag, which skips findViewById on every bind.
		if (convertView == null) {
			eatMMHolder = new EatMMHolder();
			convertView = inflater.inflate(R.layout.item_lv_friends, null);
			eatMMHolder.view = (CircleImageView) convertView.findViewById(R.id.civ_friends_item_pic);
			eatMMHolder.button = (TextView) convertView.findViewById(R.id.bt_friends_item_gift);
			eatMMHolder.ivTamper1 = (ImageView) convertView.findViewById(R.id.iv_friends_item_tamper1);
			eatMMHolder.ivTamper2 = (ImageView) convertView.findViewById(R.id.iv_friends_item_tamper2);
			eatMMHolder.tvBase = (TextView) convertView.findViewById(R.id.tv_friends_item_base);
			eatMMHolder.tvName = (TextView) convertView.findViewById(R.id.tv_friends_item_name);
			eatMMHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_friends_item_distance);
			eatMMHolder.tvVirtualGold = (TextView) convertView.findViewById(R.id.tv_friends_virtual_gold);
			convertView.setTag(eatMMHolder);
		} else {
			eatMMHolder = (EatMMHolder) convertView.getTag();
		}
		// Joins the age, a fixed suffix and the province with no separator between them.
		String base = entity.getAge() + "岁" + entity.getProvince();
		String[] temper = entity.getTemper();
		Bitmap bitmap1 = null;
		Bitmap bitmap2 = null;
		if (temper != null) {
			// Tag images are looked up only when exactly two entries are present; any other length
			// leaves the image views as they were.
			if (temper.length == 2) {
				bitmap1 = getBitmap(temper[0]);
				bitmap2 = getBitmap(temper[1]);
			}
		}
		// An empty or null gold value shows as 0G, so this field is always overwritten and a
		// recycled row never keeps the old amount.
		if (!TextUtils.isEmpty(entity.getVirtualGold())) {
			eatMMHolder.tvVirtualGold.setText(entity.getVirtualGold()+"G");
		}else{
			eatMMHolder.tvVirtualGold.setText("0G");
		}
		if (bitmap1 != null) {
			eatMMHolder.ivTamper1.setImageBitmap(bitmap1);
		}
		if (bitmap2 != null) {
			eatMMHolder.ivTamper1.setImageBitmap(bitmap2);
		}
		eatMMHolder.tvBase.setText(base);
		final String name = entity.getName();

		String hollyName = entity.getHollyName();
		// A non-empty hollyName wins for display, but the click handlers still send name.
		if (!TextUtils.isEmpty(hollyName)) {
			eatMMHolder.tvName.setText(entity.getHollyName());
		}else{
			eatMMHolder.tvName.setText(name);
		}
		final String userID = entity.getUser_id();

		// Distance is divided by 1000 and rounded half up, so 1499 shows as 1km and 1500 as 2km.
		int distance = (int) Math.round(entity.getDistance() / 1000d);
		eatMMHolder.tvDistance.setText( distance + "km");
		String netAddress = entity.getBitMapAddress();
		if (!TextUtils.isEmpty(netAddress)) {
			// Splits the picture path after its last slash: for /upload/a.jpg the directory is
			// /upload/ and the file is a.jpg; with no slash, index is 0 and the whole string
			// becomes the file name.
			int index = netAddress.lastIndexOf("/")+1;
			String newSubStr = netAddress.substring(index);
			String address = netAddress.substring(0, index);
			// A file with the same name under Consts.IMAGE_PATH counts as cached and is shown from
			// storage; otherwise the URL is the server address, then the directory, then "image",
			// then the file name.
			File cacheFile = new File(Consts.IMAGE_PATH, newSubStr);
			if (!cacheFile.exists()) {
				try {
					File filepath = new File(Consts.IMAGE_PATH);
					if (!filepath.exists()) {
						filepath.mkdirs();
					}
					ImageLoadUtil.disPlayNetworkImage(eatMMHolder.view.getContext(),
							TApplication.address+address+"image"+newSubStr, eatMMHolder.view);
				} catch (Exception e) {
					// Any exception from creating the directory or starting the load falls back to
					// the launcher icon.
					eatMMHolder.view.setImageResource(R.drawable.ic_launcher);
					e.printStackTrace();
				}
			}else {
				ImageLoadUtil.disPlaySdcardImage(eatMMHolder.view.getContext(),
						Consts.IMAGE_PATH+"/"+newSubStr, eatMMHolder.view);
			}
		}else {
			// With no picture address the launcher icon is set, which also replaces an avatar left
			// over from a recycled row.
			eatMMHolder.view.setImageResource(R.drawable.ic_launcher);
		}
		// Listeners are set again on every bind, so a recycled row's handlers capture this row's
		// name, user id and entity rather than the previous row's.
		eatMMHolder.view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, LifePhotoActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("getCurrent", 3);
				context.startActivity(intent);
			}
		});
		eatMMHolder.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This local check blocks only when a stored balance exists and is below 100; with
				// no stored value the request is still sent. A stored value that isn't numeric
				// makes parseDouble throw NumberFormatException.
				String storedGold = SharePreferenceUtils.getString(TApplication.currentUser, "vitualgold");
				if (!TextUtils.isEmpty(storedGold)) {
					double doubleValue = Double.parseDouble(storedGold);
					if (doubleValue<100) {
						Toast.makeText(context, "亲，您的金币不够哦！",Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Asks the server to give one rose from the current user to this row's user; every
				// other gift count is sent as zero.
				RequestParams params= new RequestParams();
				String user_id = SharePreferenceUtils.getString(TApplication.currentUser, "userid");
				params.put("user_id", user_id);
				params.put("rose", 1);
				params.put("lily", 0);
				params.put("car1", 0);
				params.put("car2", 0);
				params.put("tool5", 0);
				params.put("tool6", 0);
				params.put("tool7", 0);
				params.put("tool8", 0);
				params.put("tool9", 0);
				params.put("tool10", 0);
				params.put("addwealth_userid", userID);
				String url = TApplication.address+"/wealth/usewealth";
				TApplication.asyncHttpClient.post(url, params, new JsonHttpResponseHandler(){

					// Both failure callbacks only log; no Handler message is sent and the gold
					// TextView keeps its old value.
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Log.i("TAG", "TAG="+errorResponse);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						Log.i("TAG", "TAG="+responseString);
					}

					// A success body that isn't JSON is only logged, so the UI does not change.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						Log.i("TAG", "TAG="+responseString.toString());
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject jsonObject) {
						Log.i("sendResult", jsonObject.toString());
						// The balance parsed from the reply is shown before the status is checked,
						// so it updates on both success and failure.
						UserEntity entity = JsonParser.parserUserJson(jsonObject);
						String vitual_gold = entity.getVitual_gold();
						textView.setText(vitual_gold);
						Message message = new Message();
						String replyMessage = null;
						try {
							// If the reply has no "message" field, replyMessage stays null and the
							// code takes the failure branch, which opens recharge.
							replyMessage=jsonObject.getString("message");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String[] texts = new String[2];
						message.what = 4;
						texts[1]=vitual_gold;
						// Only the exact string success counts as delivered; any other value shows
						// the failure text and opens RechargeActivity with className set to
						// HomeActivity.
						if ("success".equals(replyMessage)) {
							texts[0]="赠送成功!";
						}else {
							texts[0]="金币不足，赠送失败!";
							Intent intent = new Intent(context, RechargeActivity.class);
							intent.putExtra("className", "HomeActivity");
							context.startActivity(intent);
						}
						message.obj=texts;
						handler.sendMessage(message);
					}
				});
			}
		});
		// Tapping anywhere else on the row opens a private chat keyed by the login name, not
		// hollyName, with getCurrent fixed at 3 as in the avatar click.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PrivateChatActivity.class);
				intent.putExtra("KEY_DATA", entity.getName());
				intent.putExtra("getCurrent", 3);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private Bitmap getBitmap(String string) {
		return null;
	}

	/**
	 * Holds the child views found once per inflated row, so rebinding only sets their contents.
	 */
	class EatMMHolder {
		CircleImageView view;
		TextView tvBase, tvName, tvDistance, tvVirtualGold;
		ImageView ivTamper1, ivTamper2;
		TextView button;
	}
}
