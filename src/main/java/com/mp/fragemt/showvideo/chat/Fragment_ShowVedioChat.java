/*
 * Lists the comments of the video chosen in ShowVedioActivity. Building the view registers a
 * receiver for "ReflashList" and starts the first load. Each broadcast repeats the same request,
 * and each reply replaces the whole list. The receiver lives from onCreateView to onDestroyView.
 */
package com.mp.fragemt.showvideo.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mp.TApplication;
import com.mp.adapter.ShowVedioCommentAdapter;
import com.mp.entity.VedioComment;
import com.mp.haoyou.R;
import com.mp.utils.JsonParser;
import com.mp.view.ShowVedioActivity;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The comments page of ShowVedioActivity: the video's comments, newest first, loaded again
 * when a comment is sent ("ReflashList" broadcast).
 */
public class Fragment_ShowVedioChat extends Fragment {
	/**
	 * Only page 1 is requested, so at most 50 comments appear.
	 */
	private static final int PAGE_SIZE = 50;
	/**
	 * Refilled in place and never reassigned, so the reference passed to the adapter stays the
	 * same.
	 */
	private ArrayList<VedioComment> list = new ArrayList<VedioComment>();
	private ShowVedioCommentAdapter adapter;
	private BroadcastReceiver receiver;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_fragment_chat, null);
		ListView lv_comment = (ListView) view.findViewById(R.id.lv_showvedio_comment);
		adapter = new ShowVedioCommentAdapter(list, getActivity());
		lv_comment.setAdapter(adapter);
		regist();
		loadComment();
		return view;
	}

	private void regist() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadComment();
			}
		};
		IntentFilter filter = new IntentFilter("ReflashList");
		// On Android 13 and later the receiver is registered as not exported, so only broadcasts
		// from this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with regist in onCreateView. Each new view registers a fresh receiver, so each
		// must be removed here.
		getActivity().unregisterReceiver(receiver);
	}

	/** 加载视频评论 */
	private void loadComment() {
		RequestParams params = new RequestParams();
		// The id depends on page: rid for "web", the entity id for "bendi". Any other value sends
		// no video_id.
		if (ShowVedioActivity.page.equals("web")) {
			params.put("video_id", ShowVedioActivity.rid);
		} else if (ShowVedioActivity.page.equals("bendi")) {
			params.put("video_id", ShowVedioActivity.entity.getId());
		}
		params.put("currentPage", 1);
		params.put("pageSize", PAGE_SIZE);
		TApplication.asyncHttpClient.post(TApplication.address
				+ "/videoreview/getvideoreview", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Clearing before adding makes repeated loads replace the list rather than append
				// duplicates.
				list.clear();
				list.addAll(JsonParser.parserVedioComment(response));
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// The reply can arrive after the fragment is detached, when getActivity returns
				// null.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "评论加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
