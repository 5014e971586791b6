/*
 * Shows a pull-down list of nearby entries in a fragment that loads only once its view exists and
 * it is visible. lazyLoad wires the PullDownView, ListView and MMAdatpter to the shared mList and
 * starts the first load. Pulling to refresh or to fetch more starts another MyProgressDialog task,
 * tagged with a kind code. Each task posts to /nearby/getNearbyByGps on a worker thread with a
 * synchronous client, then posts a Runnable to handler, so mList, the adapter and the pull-down
 * view change only on the main thread. A failure also sends handler a message that shows a toast.
 */
package com.mp.fragemt.chat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mp.SPUtils;
import com.mp.TApplication;
import com.mp.adapter.MMAdatpter;
import com.mp.android.view.LazyFragment;
import com.mp.android.view.MProgressDialog;
import com.mp.android.view.PullDownView;
import com.mp.entity.MMEntity;
import com.mp.haoyou.R;
import com.mp.utils.JsonParser;
import com.mp.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.apache.http.Header;

public class Fragment_Eat extends LazyFragment implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	private PullDownView mPullDownView;
	private ListView mListView;
	/**
	 * Backs the adapter. Load and refresh replace its contents and more extends it, and it is
	 * changed only inside Runnables that run on the main thread.
	 */
	private ArrayList<MMEntity> mList = new ArrayList<MMEntity>();
	private MMAdatpter mAdapter;

	/**
	 * Task kind codes, passed as the first execute argument. The callbacks switch on them to pick
	 * which notifyDid call ends the pull-down state.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	private boolean isPrepared;
	private View view;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view= inflater.inflate(R.layout.fragment_eat, null);
		Log.i("trz"," Fragment_Eat.java"+MMEntity.class.toString());
		// Set before lazyLoad, which returns early until both this flag and the base class's
		// isVisible are true.
		isPrepared = true;
		lazyLoad();
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	

	@Override  
	public void onDestroyView() {	
	    super.onDestroyView();
	  }  
	
	
	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
		// mPullDownView must be looked up first, as every later step reads it. Each pass builds a
		// new adapter over the same mList, so rows already shown stay after a repeated call.
		setViews();
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mAdapter = new MMAdatpter(getActivity(), mList, 0);
		mListView.setAdapter(mAdapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		loadData();
		Log.i("TAG", "onCreateFragementEat");
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("TAG", "onResumeFragementEat");
		// Repeating lazyLoad here lets a fragment that became visible after onCreateView still
		// load, and each passing call starts another load.
		isPrepared=true;
		lazyLoad();
	}
	
	
	@Override
	public void onRestart() {
		
		
	}
	
	private void loadData() {
		new MyProgressDialog().execute(WHAT_DID_LOAD_DATA);
	}
	
	private void setViews() {
		mPullDownView=(PullDownView) view.findViewById(R.id.lv_fragment_eat);
	}
	
	@Override
	public void onRefresh() {
		// Refresh sends no page, and resetting the counter makes the next more request ask for
		// page 1 again.
		page = 0;
		new MyProgressDialog().execute(WHAT_DID_REFRESH);
	}
	
	/**
	 * Page counter for more requests. After a refresh it is 0, so the first onMore sends
	 * currentPage 1 and the next sends 2, each with pageSize 30.
	 */
	int page = 0;
	@Override
	public void onMore() {
		page++;
		new MyProgressDialog().execute(WHAT_DID_MORE, page);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private class MyProgressDialog extends AsyncTask<Integer, Integer, Integer> {
		Dialog dialog;
		private volatile boolean running = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("fragment", "111111111");
			// The toast and dialog appear only while "key2" is empty, and storing a value first
			// means later tasks skip them. Those tasks leave dialog null, which the Runnables
			// check before dismissing.
			if (TextUtils.isEmpty(SPUtils.get(getActivity(), "key2", "")
					.toString())) {
				SPUtils.put(getActivity(), "key2", "222");
				Toast.makeText(getActivity(), "加载成功!", Toast.LENGTH_LONG).show();
				dialog = MProgressDialog.createLoadingDialog(getActivity(),
						"loading");
				dialog.show();
			}
		}

		/**
		 * Holds the page parsed in onSuccess. Each task has its own copy, which the posted
		 * Runnable reads later.
		 */
		ArrayList<MMEntity> list = new ArrayList<MMEntity>();

		/**
		 * Appends the new page, then rebuilds the list from LinkedHashMap keys to drop entries that
		 * compare equal. The keys keep their first arrival, so shown items keep their order and new
		 * ones follow.
		 */
		private void addAllList(ArrayList<MMEntity> mList,
				ArrayList<MMEntity> list) {
			mList.addAll(list);
			// Example: mList [A, B] and page [B, C] give [A, B, B, C], whose keys are A, B, C, so
			// mList ends as [A, B, C]. Equality comes from MMEntity's equals and hashCode.
			HashMap<MMEntity, String> map = new LinkedHashMap<MMEntity, String>();
			for (MMEntity object : mList) {
				map.put(object, object.getName());
			}
			Set<MMEntity> set = map.keySet();
			mList.clear();
			for (MMEntity entity : set) {
				mList.add(entity);
			}
		}

		@Override
		protected Integer doInBackground(Integer... param) {
			Log.i("fragment", "3333333");
			// Kept final so the callbacks can switch on it. param[1] is read only for more
			// requests, and onMore always passes it.
			final int result = param[0];
			// SyncHttpClient runs the request and its callbacks on this worker thread. So
			// doInBackground returns only after the response handler has run, and views must be
			// touched through handler.post.
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			client.setTimeout(5000);
			// The inner lookup's result is the first argument of the outer lookup for "userid". A
			// missing id falls back to user_id 1, and a stored id must be a decimal integer or
			// Integer.parseInt throws.
			String user_id = SharePreferenceUtils.getString(
					SharePreferenceUtils.getString("myself", "name"), "userid");
			if (!TextUtils.isEmpty(user_id)) {
				params.put("user_id", Integer.parseInt(user_id));
			} else {
				params.put("user_id", 1);
			}
			params.put("distance", 1777777);
			params.put("behavior", 1);
			// Only more requests are paged; load and refresh send no currentPage or pageSize.
			if (param[0] == WHAT_DID_MORE) {
				params.put("currentPage", param[1]);
				params.put("pageSize", 30);
			}
			Log.i("trz", params + "---------------");
			// 发送Post请求
			client.post(TApplication.address + "/nearby/getNearbyByGps", params,
					new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Log.i("fragment", "44444444");
							Message message = new Message();
							message.obj = "fail";
							// The handler shows the failure; the list is kept as it was, and the
							// dialog and the pull-down view are closed on the UI thread.
							message.arg1 = 1;
							handler.sendMessage(message);
							list.add(new MMEntity());
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Nothing to show once the user has left.
									if (getActivity() == null) {
										return;
									}
									if (dialog != null) {
										dialog.dismiss();
									}
									switch (result) {
									case WHAT_DID_LOAD_DATA:
										mPullDownView.notifyDidLoad();
										break;
									case WHAT_DID_REFRESH:
										mPullDownView.notifyDidRefresh();
										break;
									case WHAT_DID_MORE:
										mPullDownView.notifyDidMore();
										break;
									}
								}
							});
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Log.i("fragment", "555555555");
							// Replaced by the parsed page, which the Runnable then copies into
							// mList.
							list.clear();
							list = JsonParser.parserMMJson(responseString);
							// The fragment's own handler, as getActivity() is null once the user
							// has left.
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Nothing to show once the user has left.
									if (getActivity() == null) {
										return;
									}
									if (dialog != null) {
										dialog.dismiss();
									}
									switch (result) {
									case WHAT_DID_LOAD_DATA:
										// Load and refresh clear and refill mList instead of
										// reassigning it, because the adapter holds this same list
										// object.
										mList.clear();
										mList.addAll(list);
										mAdapter.notifyDataSetChanged();
										mPullDownView.notifyDidLoad();
										break;
									case WHAT_DID_REFRESH:
										mList.clear();
										mList.addAll(list);
										mAdapter.notifyDataSetChanged();
										mPullDownView.notifyDidRefresh();
										break;
									case WHAT_DID_MORE:
										// More merges into the list instead of replacing it, and
										// addAllList drops repeats.
										addAllList(mList, list);
										Log.i("TAGMORE", "mList=" + mList.size());
										mAdapter.notifyDataSetChanged();
										mPullDownView.notifyDidMore();
										break;
									}
								}
							});
						}

					});
			// The dialog is dismissed in the posted Runnables, not after this returns.
			return result;
		}
	}

	/**
	 * Main-thread handler that the callbacks post to. arg1 1 marks a failed request, and other
	 * values are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				Log.e("eat", "1111111111111111111" + getActivity());
				// A failure may come after the user has left.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "数据获取失败！", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Toast.makeText(getActivity(), "啊...，你点中我了 " + position, Toast.LENGTH_SHORT).show();
	}
}
