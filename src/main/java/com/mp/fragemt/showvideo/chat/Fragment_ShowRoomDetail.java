/*
 * Fills two text views from static fields of ShowVedioActivity, chosen by its page value, and
 * keeps no state of its own.
 */
package com.mp.fragemt.showvideo.chat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mp.haoyou.R;
import com.mp.view.ShowVedioActivity;

/**
 * The details page of ShowVedioActivity: the video's name and introduction, or the live room.
 */
public class Fragment_ShowRoomDetail extends Fragment {

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params are not applied by inflate; the
		// lint warning for this is suppressed.
		View view = inflater.inflate(R.layout.video_fragment_room_detail, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_room_detail_name);
		TextView tv_introduce = (TextView) view.findViewById(R.id.tv_room_detail_introduce);
		// page must be set before the view is built, and in "bendi" entity must be non-null. Any
		// other value leaves the layout's own text.
		if (ShowVedioActivity.page.equals("bendi")) {
			tv_name.setText(ShowVedioActivity.entity.getName());
			tv_introduce.setText(ShowVedioActivity.entity.getIntroduce());
		} else if (ShowVedioActivity.page.equals("web")) {
			tv_name.setText("直播");
			tv_introduce.setText("房间号：" + ShowVedioActivity.rid);
		}
		return view;
	}
}
