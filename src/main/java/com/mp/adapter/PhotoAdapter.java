/*
 * Shows life-photo entries as thumbnails, each sized to a third of the screen's width and height.
 * A thumbnail comes from the "narrow" subfolder of the local image directory when present.
 * Otherwise it is requested from the server with "narrow" placed before the file name. Tapping a
 * thumbnail opens ShowPhotoActivity with the whole list and the tapped position. DeletePhoto posts
 * a removal request and signals the Handler with arg1 2 when the server answers "0000".
 */
package com.mp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mp.TApplication;
import com.mp.entity.LifePhotoEntity;
import com.mp.haoyou.R;
import com.mp.utils.Consts;
import com.mp.utils.ImageLoadUtil;
import com.mp.view.ShowPhotoActivity;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoAdapter extends BaseAdapter {
	/**
	 * Replaced by the caller's list in the constructor. The same list is the one sent to
	 * ShowPhotoActivity on a tap.
	 */
	ArrayList<LifePhotoEntity> list = new ArrayList<LifePhotoEntity>();

	Context context;
	LayoutInflater inflater;
	Handler handler;

	public PhotoAdapter(Context context, ArrayList<LifePhotoEntity> list,
			Handler handler) {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LifePhotoEntity entity = list.get(position);
		PhotoHolder photoHolder;
		if (convertView == null) {
			photoHolder = new PhotoHolder();
			convertView = inflater.inflate(R.layout.photo_adater_item, null);
			photoHolder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_photo_item);
			// The size is set only when the row is inflated, and recycled rows keep it. On a 1080
			// by 1920 screen each thumbnail is 360 by 640.
			photoHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(
					TApplication.Phonewidth / 3,
					TApplication.Phoneheight / 3));
			convertView.setTag(photoHolder);
		} else {
			photoHolder = (PhotoHolder) convertView.getTag();
		}
		String netAddress = entity.getPicture();
		if (entity.getPicture() != null) {
			int lastSeparatorIndex = netAddress.lastIndexOf("/");
			String fileName = netAddress
					.substring(netAddress.lastIndexOf("/") + 1);
			String fileAddress = netAddress
					.substring(0, lastSeparatorIndex + 1);

			// Thumbnails are looked up under IMAGE_PATH/narrow/ with the same file name as on the
			// server.
			File bitMapFile = new File(Consts.IMAGE_PATH + "/narrow/" + fileName);
			// A directory at the thumbnail path is deleted first, because it would otherwise pass
			// the exists() check below. File.delete only removes an empty directory.
			if (bitMapFile.isDirectory())
				bitMapFile.delete();
			if (bitMapFile.exists()) {
				ImageLoadUtil.disPlaySdcardImage(photoHolder.imageView
						.getContext(), Consts.IMAGE_PATH + "/narrow/" + fileName,
						photoHolder.imageView);
			} else {
				try {
					// Only the base image directory is created here, not its narrow subfolder.
					File dir = new File(Consts.IMAGE_PATH);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// For "/u/p.jpg", fileAddress is "/u/", so the request goes to address +
					// "/u/narrowp.jpg".
					ImageLoadUtil.disPlayNetworkImage(
							photoHolder.imageView.getContext(),
							TApplication.address + fileAddress + "narrow"
									+ fileName, photoHolder.imageView);
				} catch (Exception e) {
					photoHolder.imageView
							.setImageResource(R.drawable.ic_launcher);
					e.printStackTrace();
				}
			}
		} else {
			// With no picture, the image is cleared so a recycled cell does not show another
			// entry's thumbnail.
			photoHolder.imageView.setImageDrawable(null);
		}
		photoHolder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowPhotoActivity.class);
				Bundle bundle = new Bundle();
				// The whole list is passed as a Serializable together with the tapped position, so
				// the viewer can open at that photo and page through the rest.
				bundle.putSerializable("photoList", list);
				bundle.putInt("currentPage", position);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Posts user_id and nearbylife_id to /nearby/RemovePhotos. Only a "0000" status sends a
	 * message, identified by arg1 2, with no what or obj set. Other codes are ignored, and JSON
	 * errors are only logged.
	 */
	private void DeletePhoto(String user_id, String nearbylife_id) {
		RequestParams params = new RequestParams();
		params.put("user_id", user_id);
		params.put("nearbylife_id", nearbylife_id);
		TApplication.asyncHttpClient.post(TApplication.address
				+ "/nearby/RemovePhotos", params,
				new JsonHttpResponseHandler() {
					// message返回的json格式数据
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("TAG", "response=" + response.toString());
						try {
							String result = response.getString("statusCode");
							if (result.equals("0000")) {
								Message msg = new Message();
								msg.arg1 = 2;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Holds the single thumbnail view of a recycled cell.
	 */
	class PhotoHolder {
		ImageView imageView;
	}
}
