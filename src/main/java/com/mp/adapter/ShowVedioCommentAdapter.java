/*
 * Binds video comments to left-aligned comment rows, each showing the comment's time, its text and
 * the commenter's round avatar. The avatar comes from the local image directory when a file of
 * that name exists. Otherwise it is loaded from the server at the original path with nothing
 * inserted. Row views are reused through a ViewHolder kept in the view's tag.
 */
package com.mp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mp.TApplication;
import com.mp.entity.VedioComment;
import com.mp.haoyou.R;
import com.mp.utils.Consts;
import com.mp.utils.ImageLoadUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class ShowVedioCommentAdapter extends BaseAdapter {

	ArrayList<VedioComment> list;

	Context context;

	LayoutInflater inflater;

	/**
	 * The list comes first here, unlike the other adapters, which take the context first.
	 */
	public ShowVedioCommentAdapter(ArrayList<VedioComment> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_pinlun_left, null);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_item_time);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_item_pinlun);
			viewHolder.view = (CircleImageView) convertView
					.findViewById(R.id.civ_persion);
			convertView.setTag(viewHolder);
		}
		// Read back for both fresh and recycled rows. A fresh row's tag was set just above.
		viewHolder = (ViewHolder) convertView.getTag();
		final VedioComment comment = list.get(position);

		viewHolder.tv_time.setText(comment.getDate_time());
		String netAddress = comment.getUser_photo();
		// With no photo address the avatar is left as it was, so a recycled row keeps the image it
		// showed before.
		if (netAddress != null) {
			int lastSeparatorIndex = netAddress.lastIndexOf("/");
			String name = netAddress.substring(netAddress.lastIndexOf("/") + 1);
			String fileAddress = netAddress.substring(0,lastSeparatorIndex + 1);
			// The avatar is looked up in the image directory by its bare file name, the same
			// location MessageAdatpter uses for avatars.
			File bitMapFile = new File(Consts.IMAGE_PATH, name);
			if (bitMapFile.exists()) {
				ImageLoadUtil.disPlaySdcardImage(viewHolder.view.getContext(),
						Consts.IMAGE_PATH + "/" + name, viewHolder.view);
			} else {
				try {
					File dir = new File(Consts.IMAGE_PATH);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// The server path is used unchanged. For "/u/a.jpg" the request goes to
					// address + "/u/a.jpg".
					ImageLoadUtil.disPlayNetworkImage(
							viewHolder.view.getContext(), TApplication.address
									+ fileAddress + name, viewHolder.view);
				} catch (Exception e) {
					// If starting the load throws, the fallback here is R.drawable.icon rather
					// than the launcher icon used by the other adapters.
					viewHolder.view.setImageResource(R.drawable.icon);
					e.printStackTrace();
				}
			}
		}
		viewHolder.tv_content.setText(comment.getReview_str());
		return convertView;
	}

	class ViewHolder {
		CircleImageView view;
		TextView tv_time;
		TextView tv_content;
	}
}
