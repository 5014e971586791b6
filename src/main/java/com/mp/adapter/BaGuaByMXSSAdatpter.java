/*
 * Binds each TopicEntity in the shared list to a recycled row, filling title, time and article
 * text and then the picture. The picture is found by the last path segment of the topic's photo
 * address, first as a file in TOPIC_PATH and otherwise from the server through ImageLoadUtil. Rows
 * keep their looked-up views in a ViewHolder stored as the view's tag.
 */
package com.mp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.TApplication;
import com.mp.entity.TopicEntity;
import com.mp.haoyou.R;
import com.mp.utils.Consts;
import com.mp.utils.ImageLoadUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Topic list rows: title, time, text and the topic's picture.
 */
public class BaGuaByMXSSAdatpter extends BaseAdapter {
	ArrayList<TopicEntity> list = new ArrayList<TopicEntity>();
	Context context;
	LayoutInflater inflater;

	public BaGuaByMXSSAdatpter(Context context, ArrayList<TopicEntity> list) {
		super();
		this.context = context;
		// The caller's list is kept, so its changes show after notifyDataSetChanged.
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
		ViewHolder holder;
		// A new row is inflated and its four views looked up once; a recycled row gives its holder
		// back from the tag, so findViewById is not repeated on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_mxss, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_mxss_item_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_mxss_item_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_mxss_item_content);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_mxss_item_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TopicEntity entity = list.get(position);
		holder.tvTitle.setText(entity.getGossip_title());
		holder.tvTime.setText(entity.getDate_time());
		holder.tvContent.setText(entity.getGossip_article());

		String netName = entity.getGossip_photo();
		if (TextUtils.isEmpty(netName)) {
			// a topic without a picture
			holder.ivPic.setVisibility(View.GONE);
		} else {
			// Set back to VISIBLE because a recycled row may have been hidden for an earlier topic
			// without a picture.
			holder.ivPic.setVisibility(View.VISIBLE);
			// Splits after the last slash: for "upload/a.jpg" the slash is at 6, index is 7, name
			// is "a.jpg" and rest is "upload/"; with no slash index is 0, rest is empty and name
			// is the whole string.
			int index = netName.lastIndexOf("/") + 1;
			String name = netName.substring(index);
			String rest = netName.substring(0, index);
			File file = new File(Consts.TOPIC_PATH, name);
			// 先从sdcard中找, 没有再网络加载 (加载后存在TOPIC_PATH)
			if (file.exists() && !file.isDirectory()) {
				ImageLoadUtil.disPlaySdcardImage(context, file.getAbsolutePath(), holder.ivPic);
			} else {
				File image_path = new File(Consts.IMAGE_PATH);
				if (!image_path.exists()) {
					image_path.mkdirs();
				}
				// The network address is the server address, the folder part, the word "topic" and
				// the file name, e.g. address + "upload/" + "topic" + "a.jpg".
				ImageLoadUtil.disPlayNetworkImage(context, TApplication.address + rest
						+ "topic" + name, holder.ivPic);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvTime;
		TextView tvContent;
		ImageView ivPic;
	}
}
