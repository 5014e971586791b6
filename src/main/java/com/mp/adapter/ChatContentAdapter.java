/*
 * Lists chat messages, putting the current user's own messages in the right-hand layout and
 * everyone else's in the left-hand one. For each row the body is classified by ChatUtil.getType,
 * and only the matching widget (text, animated face, picture or voice button) is shown while the
 * others are hidden. The sender's avatar comes from the local image folder when present or is
 * otherwise fetched from the server. One MediaPlayer, kept as a field, plays voice messages when
 * their button is tapped.
 */
package com.mp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.TApplication;
import com.mp.entity.Message;
import com.mp.haoyou.R;
import com.mp.utils.ChatUtil;
import com.mp.utils.Consts;
import com.mp.utils.ImageLoadUtil;
import com.mp.utils.TimeUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ChatContentAdapter extends BaseAdapter {
	Context context;
	ArrayList<Message> list = new ArrayList<Message>();
	LayoutInflater inflater;
	private static final String TYPE_LEFT = "other";
	private static final String TYPE_RIGHT = "zhangsan";
	/**
	 * Shared by every row's voice button and replaced on each tap.
	 */
	MediaPlayer player;

	public ChatContentAdapter(Context context, ArrayList<Message> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Compares the whole sender string with the current user and returns "zhangsan" for own
	 * messages and "other" for the rest.
	 */
	public String getType(int position) {
		Message msg = list.get(position);
		return msg.getFrom().equals(TApplication.currentUser) ? TYPE_RIGHT : TYPE_LEFT;
	}

	/**
	 * 1 文本 2 表情 3 图片 4 语音 5 图片
	 */
	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message message = list.get(position);
		// The sender may carry a suffix after "@"; only the part before it is compared with the
		// current user to pick a layout.
		String[] from = message.getFrom().split("@");
		Log.e("qq", message.toString());
		// A recycled view is reused only if it was built for the same sender. Because getView
		// later overwrites type with "zhangsan"/"other", this check never matches a bare user id,
		// so every row is inflated again.
		if (convertView == null || !((ChatMessageViewHodler) convertView.getTag()).type.equals(from[0])) {
			if (from[0].equals(TApplication.currentUser)) {
				convertView = inflater.inflate(R.layout.right, null);
			} else {
				convertView = inflater.inflate(R.layout.left, null);
			}
			ChatMessageViewHodler holder = new ChatMessageViewHodler();
			holder.civPeople = (CircleImageView) convertView.findViewById(R.id.civ_item_pic);
			holder.givFace = (GifImageView) convertView.findViewById(R.id.gifImageView);
			holder.ivContent = (ImageView) convertView.findViewById(R.id.imageView);
			holder.ivVedio = (ImageView) convertView.findViewById(R.id.iv_playAudio);
			holder.tvContent = (TextView) convertView.findViewById(R.id.private_chat_text);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.type = from[0];
			convertView.setTag(holder);
		}
		ChatMessageViewHodler holder = (ChatMessageViewHodler) convertView.getTag();

		String body = message.getBody();
		String time = TimeUtils.getTime(message.getTime() + "");
		String netAddress = message.getbitMapAddress();
		// 根据消息类型只显示对应的控件，其余隐藏
		Log.e("qq", body);
		// An empty or null body keeps type 0, which falls to the default branch and changes no
		// widget's visibility.
		int type = 0;
		if (body == null || body.equals("")) {
			type = 0;
		} else
			type = ChatUtil.getType(body);
		switch (type) {
		case 1:
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvContent.setText(body);
			holder.ivVedio.setVisibility(View.GONE);
			holder.givFace.setVisibility(View.GONE);
			holder.ivContent.setVisibility(View.GONE);
			break;
		case 2:
			holder.givFace.setVisibility(View.VISIBLE);
			String faceFileName = ChatUtil.getFaceId(body);
			GifDrawable drawable = null;
			try {
				// Face bodies map to a GIF file name in assets; if it cannot be opened, drawable
				// stays null and the face view is cleared.
				drawable = new GifDrawable(context.getAssets(), faceFileName);
			} catch (IOException e) {
			}
			holder.givFace.setImageDrawable(drawable);
			holder.ivVedio.setVisibility(View.GONE);
			holder.tvContent.setVisibility(View.GONE);
			holder.ivContent.setVisibility(View.GONE);
			break;
		case 3:
		// Types 3 and 5 are both shown as a bitmap read from local storage for the body.
		case 5:

			holder.ivContent.setVisibility(View.VISIBLE);
			Bitmap bm = ChatUtil.getImageFromSdcard(body);
			holder.ivContent.setImageBitmap(bm);
			holder.ivVedio.setVisibility(View.GONE);
			holder.tvContent.setVisibility(View.GONE);
			holder.givFace.setVisibility(View.GONE);
			break;
		case 4:
			// 点击播放语音
			holder.ivVedio.setVisibility(View.VISIBLE);
			// The body is stored on the button so the click listener reads the message of the row
			// as bound at tap time, not when the listener was made.
			holder.ivVedio.setTag(body);
			holder.ivVedio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// One player for the whole list: the one of the previous tap is released
						// first, so taps in quick succession don't play at the same time.
						if (player != null) {
							player.release();
						}
						player = new MediaPlayer();
						// The audio file is resolved from the body by ChatUtil and played
						// synchronously prepared from its absolute path.
						String body = (String) v.getTag();
						File file = ChatUtil.getAudio(body);
						String path = file.getAbsolutePath();
						player.setDataSource(path);
						player.prepare();
						player.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			holder.tvContent.setVisibility(View.GONE);
			holder.givFace.setVisibility(View.GONE);
			holder.ivContent.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// Overwrites the sender id stored in the holder with the "zhangsan"/"other" label from
		// getType.
		holder.type = getType(position);
		holder.tvTime.setText(time);

		// Same avatar split as the comment lists: for "a/b/c.png", dir is "a/b/" and fileName is
		// "c.png".
		if (!TextUtils.isEmpty(netAddress)) {
			int index = netAddress.lastIndexOf("/") + 1;
			String fileName = netAddress.substring(index);
			String dir = netAddress.substring(0, index);
			File file = new File(Consts.IMAGE_PATH, fileName);
			if (file.exists()) {
				ImageLoadUtil.disPlaySdcardImage(holder.civPeople.getContext(),
						Consts.IMAGE_PATH + "/" + fileName, holder.civPeople);
			} else {
				// 本地没有头像图片，就去服务端获取
				try {
					File image_path = new File(Consts.IMAGE_PATH);
					if (!image_path.exists()) {
						image_path.mkdirs();
					}
					// Here the server URL puts "image" between the directory part and the file
					// name.
					ImageLoadUtil.disPlayNetworkImage(holder.civPeople.getContext(),
							TApplication.address + dir + "image" + fileName, holder.civPeople);
				} catch (Exception e) {
					holder.civPeople.setImageResource(R.drawable.icon);
					e.printStackTrace();
				}
			}

		}
		return convertView;
	}

	static class ChatMessageViewHodler {
		CircleImageView civPeople;
		GifImageView givFace;
		ImageView ivVedio;
		ImageView ivContent;
		TextView tvTime;
		TextView tvContent;
		String type;

	}

}
