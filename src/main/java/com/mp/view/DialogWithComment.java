/*
 * Shows a modal reply box for a topic comment, filled with the target user's name and the current
 * user's avatar, and posts the typed text to the server. show() builds the dialog and wires its
 * two buttons. The confirm button checks the input length and passes the text to doComment.
 * doComment needs a logged-in user and picks the reply fields from the isComment flag that show()
 * stored. On a "0000" status it clears the field, broadcasts TOPIC_PUBLISH_OK and closes the
 * dialog. The dialog and etComment fields are set in show() and read from the async callbacks, so
 * show() must run before doComment.
 */
package com.mp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mp.TApplication;
import com.mp.entity.TopicCommentEntity;
import com.mp.haoyou.R;
import com.mp.utils.Consts;
import com.mp.utils.ImageLoadUtil;
import com.mp.utils.SharePreferenceUtils;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogWithComment {

	Context context;
	TopicCommentEntity entity;
	AlertDialog dialog;
	EditText etComment;
	/**
	 * True sends reply_user_id and comments_id as 0, a top-level comment on the gossip; false
	 * targets the entity's author and review id, a reply to that comment.
	 */
	private boolean isComment;

	public DialogWithComment(Context context, TopicCommentEntity entity) {
		this.context = context;
		this.entity = entity;
	}

	public void show(boolean isComment) {

		this.isComment = isComment;

		dialog = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_with_comment, null);
		dialog.setView(((Activity) context).getLayoutInflater().inflate(
				R.layout.dialog_with_comment, null));
		dialog.show();
		Window window = dialog.getWindow();
		// The content view is set on the window after dialog.show(), and the button and text
		// lookups below search this inflated view through window.findViewById.
		window.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);

		TextView tv_title = (TextView) window
				.findViewById(R.id.tv_dialog_with_comment_title);
		ImageView iv_pic = (ImageView) window
				.findViewById(R.id.civ_dialog_with_comment_pic);
		Button btCancel = (Button) window
				.findViewById(R.id.bt_dialog_with_commemt_cancel);
		Button btEnsure = (Button) window
				.findViewById(R.id.bt_dialog_with_commemt_ensure);
		etComment = (EditText) window.findViewById(R.id.et_dialog_with_comment);

		tv_title.setText("您回复" + entity.getUser_name() + "说");

		// The avatar location comes from the current user's preferences; when it is empty the
		// image view keeps whatever the layout gives it.
		String address = SharePreferenceUtils.getString(
				TApplication.currentUser,
				"userpicture");
		if (!TextUtils.isEmpty(address)) {
			// Splits at the last "/": for "a/b/p.png", imageurl is "p.png" and tempurl is "a/b/",
			// so the local file is IMAGE_PATH/p.png and the network URL is address + "a/b/image" +
			// "p.png".
			String imageurl = address.substring(address.lastIndexOf("/") + 1);
			String tempurl = address.substring(0, address.lastIndexOf("/") + 1);
			File file = new File(Consts.IMAGE_PATH, imageurl);
			if (file.exists()) {// 先去sdcard卡中查找，若有在从sdcard卡中加载，没有再网络加载
				ImageLoadUtil
						.disPlaySdcardImage(context, Consts.IMAGE_PATH + "/"
								+ imageurl, iv_pic);
			} else {// 网络加载
				try {
					// Creates the image cache directory before the network load.
					File temp_file = new File(Consts.IMAGE_PATH);
					if (!temp_file.exists()) {
						temp_file.mkdirs();
					}

					ImageLoadUtil.disPlayNetworkImage(context,
							TApplication.address + tempurl + "image"
									+ imageurl, iv_pic);
				} catch (Exception e) {
					iv_pic.setImageResource(R.drawable.icon);
					e.printStackTrace();
				}
			}
		}

		btCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		btEnsure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = etComment.getText().toString();
				// The limit counts bytes in the platform charset, which is UTF-8 on Android, so
				// two Chinese characters (6 bytes) pass while "abcd" (4 bytes) is rejected.
				if (TextUtils.isEmpty(content)
						|| content.getBytes().length < 5) {
					Toast.makeText(context, "评论不少于5字节", Toast.LENGTH_SHORT).show();
					return;
				} else {
					doComment(content);
				}
			}
		});
	}

	protected void doComment(String content) {

		RequestParams params = new RequestParams();
		params.put("gossip_id", entity.getGossip_id());
		params.put("review_str", content);
		// The login check runs after the params are built; on no user it opens LoginActivity and
		// leaves this dialog open without sending anything.
		if (TApplication.currentUser == null) {
			Toast.makeText(context, "登录才能评论哦！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("className",
					"MinXinShiShiDetails");
			context.startActivity(intent);
			return;
		}
		String userid = SharePreferenceUtils.getString(
				TApplication.currentUser,
				"userid");
		params.put("user_id", userid);
		if (isComment) {
			params.put("reply_user_id", 0);
			params.put("comments_id", 0);
		} else {
			params.put("reply_user_id", entity.getUser_id());
			params.put("comments_id", entity.getReview_id());
		}

		Log.i("TAGMINXINSISHI", "params=" + params.toString());

		TApplication.asyncHttpClient.post(TApplication.address
				+ "/gossipreview/savegossipreview", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							Log.i("TAGMINXINSISHI", "response="
									+ response.toString());
							// The success test reads a "statusCode" field from the JSON body, not
							// the HTTP status; a body without that field throws JSONException and
							// shows the failure toast.
							if (response.getString("statusCode")
									.equals("0000")) {
								Toast.makeText(context, "发表成功", Toast.LENGTH_SHORT).show();
								etComment.setText("");
								Intent intent = new Intent(
										"TOPIC_PUBLISH_OK");
								intent.putExtra("publish", "ok");
								// Listeners for TOPIC_PUBLISH_OK learn that a comment was saved;
								// the dialog closes only on this path, so after a failure the text
								// stays for a retry.
								context.sendBroadcast(intent);
								dialog.cancel();
							} else {
								Toast.makeText(context, "发表失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "发表失败", Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Log.i("TAGMINXINSISHI", "Errorresponse="
								+ responseString);
						Toast.makeText(context, "发表失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
