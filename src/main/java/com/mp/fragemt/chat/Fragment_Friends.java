/*
 * Shows the user's friends in a pull-down list and keeps a gold balance label up to date. lazyLoad
 * runs once the view exists and the fragment is visible: it wires PullDownView, ListView and
 * FriendsAdatpter to the shared mList, restarts a Timer that polls the user record, and starts a
 * first load. Each MyProgressDialog task posts to /Friends/getMyFriendsByUsersId on a worker
 * thread and hands the parsed page to mUIHandler, which changes mList, the views and the gold text
 * on the main thread. A receiver registered in onCreateView and removed in onDestroyView reloads
 * the list when a friend is added.
 */
package com.mp.fragemt.chat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mp.SPUtils;
import com.mp.TApplication;
import com.mp.adapter.FriendsAdatpter;
import com.mp.android.view.LazyFragment;
import com.mp.android.view.MProgressDialog;
import com.mp.android.view.PullDownView;
import com.mp.entity.MMEntity;
import com.mp.entity.UserEntity;
import com.mp.haoyou.R;
import com.mp.utils.JsonParser;
import com.mp.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class Fragment_Friends extends LazyFragment implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	private PullDownView mPullDownView;
	private ListView mListView;
	/**
	 * The adapter's backing list, changed only on the main thread. Load and refresh replace its
	 * contents, and more extends it.
	 */
	private ArrayList<MMEntity> mList = new ArrayList<MMEntity>();
	ArrayList<MMEntity> list = new ArrayList<MMEntity>();
	private FriendsAdatpter mAdapter;

	/**
	 * Codes 0 to 2 are request kinds that also serve as failure codes for mUIHandler; codes 3 and
	 * 4 carry gold updates.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int WHAT_DID_SHOW_GOLD = 3;
	private static final int WHAT_DID_SEND_GOLD = 4;

	private boolean isPrepared;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_friends, null);
		// A new receiver is made for each created view, and onDestroyView unregisters it, so one
		// registration exists at a time.
		receiver=new FriendBroadCastReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("ACTION_ADD_FRIEND_REFLASH");
		getActivity().registerReceiver(receiver, filter);
		isPrepared = true;
		lazyLoad();
		return view;
	}
	
	
	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
		setViews(view);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		// The adapter gets the gold TextView and mUIHandler, so it can update the label through
		// the same main-thread handler.
		mAdapter = new FriendsAdatpter(getActivity(), mList, textView,mUIHandler);
		mListView.setAdapter(mAdapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		// Each lazyLoad call replaces the Timer, so repeated resumes keep one poller;
		// onDestroyView cancels it.
		goldThread();
		// Starts a first load each time lazyLoad passes its check.
		loadData();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Repeating lazyLoad here lets a fragment that became visible after onCreateView still
		// load.
		isPrepared=true;
		lazyLoad();
	}
	@Override  
	public void onDestroyView() {
	    super.onDestroyView();
	    // Removes the receiver from onCreateView and stops the poller, so neither outlives the
	    // view.
	    getActivity().unregisterReceiver(receiver);
	    if (timer != null) {
	    	timer.cancel();
	    }
	  }  
	
	private void goldThread() {
		// Cancelling the old Timer first keeps at most one poller per fragment.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		try {
			// Runs on the Timer's thread, first after 1000 ms and then every 100000 ms, that is
			// after 1 s and then every 100 s.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The synchronous client runs its callback on this Timer thread. So the gold
					// value goes to mUIHandler instead of being set on the view here.
					SyncHttpClient client = new SyncHttpClient();
					RequestParams params = new RequestParams();
					String name = SharePreferenceUtils.getString("myself",
							"name");
					params.put("name", name);
					client.post(TApplication.address
							+ "/user/userSearchNoPassworld", params,
							new JsonHttpResponseHandler() {
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {
									UserEntity enity = JsonParser
											.parserUserJson(response);
									String gold = enity.getVitual_gold();
									Message msg = new Message();
									msg.what = WHAT_DID_SHOW_GOLD;
									msg.obj = gold;
									mUIHandler.sendMessage(msg);
								}
							});
				}
			}, 1000, 100000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadData() {
		new MyProgressDialog().execute(WHAT_DID_LOAD_DATA);
	}
	
	@Override
	public void onRefresh() {
		// Refresh sends no page and resets the counter, so the next more request asks for page 1.
		page = 0;
		new MyProgressDialog().execute(WHAT_DID_REFRESH);
	}
	
	/**
	 * A more request sends the page, and the success switch below adds the friends not yet shown.
	 */
	int page = 0;
	@Override
	public void onMore() {
		page++;
		new MyProgressDialog().execute(WHAT_DID_MORE, page);
		
	}
	
	
	private class MyProgressDialog extends AsyncTask<Integer, Integer, String> {
		Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The toast and dialog appear only while "key3" is empty. On later tasks dialog stays
			// null, and onPostExecute skips dismissing it.
			if (TextUtils.isEmpty(SPUtils.get(getActivity(), "key3", "")
					.toString())) {
				SPUtils.put(getActivity(), "key3", "333");
				Toast.makeText(getActivity(), "加载成功！", Toast.LENGTH_LONG).show();
				dialog = MProgressDialog.createLoadingDialog(getActivity(),
						"loading");
				dialog.show();
			}
		}

		/**
		 * Runs after doInBackground returns, which with the synchronous client is after the
		 * response callback has run and posted its Runnable.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			final int result = params[0];
			SyncHttpClient client = new SyncHttpClient();
			RequestParams urlParams = new RequestParams();
			// With no stored user id, no request is sent and the task only returns null. A stored
			// id must parse as an integer.
			String user_id = SharePreferenceUtils.getString(
					SharePreferenceUtils.getString("myself", "name"), "userid");
			if (!TextUtils.isEmpty(user_id)) {
				urlParams.put("user_id", Integer.parseInt(user_id));
			}
			// Only more requests send currentPage and pageSize 30.
			if (result == WHAT_DID_MORE) {
				urlParams.put("currentPage", params[1]);
				urlParams.put("pageSize", 30);
			}
			if (!TextUtils.isEmpty(user_id)) {
				client.post(TApplication.address
						+ "/Friends/getMyFriendsByUsersId", urlParams,
						new TextHttpResponseHandler() {
							@Override
							public void onFailure(final int statusCode,
									final Header[] headers,
									final String responseString,
									final Throwable throwable) {
								// what is the request kind, so mUIHandler shows the failure and ends
								// that loading state.
								final Message message = new Message();
								message.obj = "fail";
								message.what = result;
								mUIHandler.sendMessage(message);
							}

							@Override
							public void onSuccess(final int statusCode,
									final Header[] headers,
									final String responseString) {
								// Parsed on the worker thread; the Runnable reads this final
								// local, not a field.
								final ArrayList<MMEntity> list = JsonParser
										.parserMMJson(responseString);
								// The fragment's own handler, as getActivity() is null once the
								// user has left.
								mUIHandler.post(new Runnable() {
									@Override
									public void run() {
										// Nothing to show once the user has left.
										if (getActivity() == null) {
											return;
										}
										switch (result) {
										case WHAT_DID_LOAD_DATA:
											// An empty page leaves the shown list as it was but
											// still ends the loading state.
											if (!list.isEmpty()) {
												mList.clear();
												mList.addAll(list);
												try {
													mAdapter.notifyDataSetChanged();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											mPullDownView.notifyDidLoad();
											break;
										case WHAT_DID_REFRESH:
											if (!list.isEmpty()) {
												mList.clear();
												mList.addAll(list);
												try {
													mAdapter.notifyDataSetChanged();
												} catch (Exception e) {
													e.printStackTrace();
												}

											}
											mPullDownView.notifyDidRefresh();
											break;
										case WHAT_DID_MORE:
											// contains uses MMEntity's equals, so a friend already
											// shown is skipped. With mList [A, B] and page [B, C],
											// the list becomes [A, B, C].
											for (MMEntity entity : list) {
												if (!mList.contains(entity)) {
													mList.add(entity);
												}
											}
											mAdapter.notifyDataSetChanged();
											mPullDownView.notifyDidMore();
											break;
										}
									}
								});
							}
						});
			}
			return null;
		}
	}

	/**
	 * Runs on the main thread. It sets the gold text from a String for WHAT_DID_SHOW_GOLD, or from
	 * a String[] {toast text, gold} for WHAT_DID_SEND_GOLD. A failed load, refresh or more comes
	 * with that request's kind.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
			case WHAT_DID_REFRESH:
			case WHAT_DID_MORE:
				// A failed more ends through notifyDidMore; failed loads and refreshes both end
				// through notifyDidLoad.
				if (msg.what == WHAT_DID_MORE) {
					mPullDownView.notifyDidMore();
				} else {
					mPullDownView.notifyDidLoad();
				}
				// A failure may come after the user has left.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "数据获取失败！", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case WHAT_DID_SHOW_GOLD:
				// The polling Timer sends a plain String here.
				String gold = (String) msg.obj;
				textView.setText(gold);
				break;
			case WHAT_DID_SEND_GOLD:
				String[] arr = (String[]) msg.obj;
				textView.setText(arr[1]);
				Toast.makeText(getActivity(), arr[0], Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Toast.makeText(getActivity(), "啊...，你点中我了 " + position, Toast.LENGTH_SHORT).show();
	}

	private void setViews(View view) {
		mPullDownView = (PullDownView) view
				.findViewById(R.id.lv_fragment_friends);
		textView=(TextView) view.findViewById(R.id.tv_tl_gold);
	}
	TextView  textView;
	View view;
	Timer timer;
	FriendBroadCastReceiver receiver;

	// 添加好友成功后界面刷新
	public class FriendBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads as a first load, which replaces mList only when the reply holds at least one
			// friend.
			if (intent.getAction().equals("ACTION_ADD_FRIEND_REFLASH")) {
				loadData();
			}
		}
	}
	
	FriendsAdatpter adapter;

}
