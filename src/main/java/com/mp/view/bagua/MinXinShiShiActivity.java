/*
 * Shows a paged list of gossip topics of the type given in the intent, fetched from the server six
 * at a time. First load, refresh and more each run a MyProgressDialog task that posts to
 * getAllGossipByNew. The parsed page is applied on the UI thread to mLists, the list the adapter
 * shows, and the pull-down view is told that loading has ended. A failure shows a toast through
 * the handler and undoes the page step of a more request. The action button opens topic writing,
 * or login when no user is signed in, and tapping a row opens that topic's details.
 */
package com.mp.view.bagua;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.mp.AppManager;
import com.mp.TApplication;
import com.mp.adapter.BaGuaByMXSSAdatpter;
import com.mp.android.view.MProgressDialog;
import com.mp.android.view.PullDownView;
import com.mp.entity.TopicEntity;
import com.mp.haoyou.R;
import com.mp.utils.JsonParser;
import com.mp.view.LoginActivity;
import com.mp.view.MyActionBar;
import com.mp.view.WriteTopicActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 民心时事 1
 * 
 */
public class MinXinShiShiActivity extends StatActivity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {

	private BaGuaByMXSSAdatpter baGuaByMXSSAdatpter;
	/**
	 * These request kinds go to the task as its first parameter and decide how the result is
	 * applied and which pull-down notify call ends the request.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private PullDownView mPullDownView;
	private ListView mListView;
	/**
	 * This is sent as currentPage. It starts at 1, onRefresh sets it back to 1, onMore raises it,
	 * and a failed more request lowers it again.
	 */
	private int page = 1;
	/**
	 * This list backs the adapter and is changed only on the UI thread, each time followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<TopicEntity> mLists = new ArrayList<TopicEntity>();
	private ArrayList<TopicEntity> mlist = new ArrayList<TopicEntity>();
	/**
	 * Read from the intent, defaulting to 0. It picks the title, goes with each request and is
	 * passed on to WriteTopicActivity.
	 */
	int gossip_type;

	MyActionBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minxinsishi);
		gossip_type = getIntent().getIntExtra("gossip_type", 0);
		// setViews must come before any use of bar, and initComponent before initListenter, which
		// needs mPullDownView. initData starts the first load only after both.
		setViews();
		AppManager.getInstance().addActivity(this);
		bar.hideLoadingProgessBar();
		bar.setActionButtonImage(R.drawable.icon_read);
		initComponent();
		initListenter();
		initData();
	}

	private void initData() {
		setbarTitle();
		loadData();
	}

	private void setbarTitle() {
		// Any type outside 1 to 8, such as the default 0, falls to the minxinshishi title.
		switch (gossip_type) {
		case 1:
			bar.setTitleText(R.string.tv_tl_minxinshishi, R.color.white);
			break;
		case 2:
			bar.setTitleText(R.string.tv_tl_fujinmeishi, R.color.white);
			break;
		case 3:
			bar.setTitleText(R.string.tv_tl_caoyicaoku, R.color.white);
			break;
		case 4:
			bar.setTitleText(R.string.tv_tl_fujinbagua, R.color.white);
			break;
		case 5:
			bar.setTitleText(R.string.tv_tl_gaoxiaoneihan, R.color.white);
			break;
		case 6:
			bar.setTitleText(R.string.tv_tl_duanlianjianshen, R.color.white);
			break;
		case 7:
			bar.setTitleText(R.string.tv_tl_huazhuangmeirong, R.color.white);
			break;
		case 8:
			bar.setTitleText(R.string.tv_tl_qiuyuetiandi, R.color.white);
			break;
		default:
			bar.setTitleText(R.string.tv_tl_minxinshishi, R.color.white);
			break;
		}

	}

	private void initListenter() {
		mPullDownView.setOnPullDownListener(this);
		bar.bindAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no signed-in user, a hint is shown and login opens instead of the writing
				// screen.
				if (TApplication.currentUser == null) {
					Toast.makeText(MinXinShiShiActivity.this, "登陆才能发表话题哦！",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(MinXinShiShiActivity.this,
							LoginActivity.class);
					intent.putExtra("className", "MinXinShiShi");
					startActivity(intent);
				} else {
					Intent intent = new Intent(MinXinShiShiActivity.this,
							WriteTopicActivity.class);
					intent.putExtra("className", "MinXinShiShi");
					intent.putExtra("gossip_type", gossip_type);
					startActivity(intent);
				}

			}
		});
	}

	private void initComponent() {
		mPullDownView = (PullDownView) findViewById(R.id.viewMXSS);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		baGuaByMXSSAdatpter = new BaGuaByMXSSAdatpter(
				MinXinShiShiActivity.this, mLists);
		mListView.setAdapter(baGuaByMXSSAdatpter);
		mPullDownView.enableAutoFetchMore(true, 1);
	}

	private void loadData() {
		new MyProgressDialog().execute(WHAT_DID_LOAD_DATA);
	}

	private void setViews() {
		bar = (MyActionBar) findViewById(R.id.ab_minxin_actionBar);
	}

	@Override
	public void onRefresh() {
		// Refresh starts again from page 1, and its result replaces the whole list.
		page = 1;
		new MyProgressDialog().execute(WHAT_DID_REFRESH);
	}

	@Override
	public void onMore() {
		// The page is raised before the request. For example, at page 2 this asks for 3, and if
		// that fails it goes back to 2, so the same page is asked for next time.
		page += 1;
		new MyProgressDialog().execute(WHAT_DID_MORE, page);
	}

	private class MyProgressDialog extends AsyncTask<Integer, Integer, Integer> {
		public static final String lock = "LOCK";
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = MProgressDialog.createLoadingDialog(
					MinXinShiShiActivity.this, "loading");
			dialog.show();
		}

		/**
		 * 两个list取合并去重
		 */
		private void addAllList(ArrayList<TopicEntity> mList,
				ArrayList<TopicEntity> list2) {
			// Duplicates are judged by TopicEntity's equals and hashCode, and the LinkedHashMap
			// keeps each entry at its first place. For example, [A,B] plus [B,C] gives [A,B,C].
			mList.addAll(list2);
			HashMap<TopicEntity, String> map = new LinkedHashMap<TopicEntity, String>();
			// 以实体为key放入map，去掉重复，保持原来的顺序
			for (TopicEntity entity : mList) {
				map.put(entity, entity.getGossip_title());
			}
			Set<TopicEntity> set = map.keySet();
			mList.clear(); // 清除原数据
			for (TopicEntity entity : set) {
				mList.add(entity);
			}
		}

		@Override
		protected Integer doInBackground(final Integer... param) {
			// The request kind is returned unchanged. All UI work happens in the callbacks below
			// rather than in onPostExecute, which is not overridden.
			final int result = param[0]; // 当前状态
			
			// SyncHttpClient runs post on this worker thread and calls the handler there, so every
			// UI change goes through runOnUiThread. The timeout is 5000 ms.
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			client.setTimeout(5000);
			params.put("gossip_type", gossip_type);
			params.put("currentPage", page); // 当前第几页
			params.put("pageSize", 6); // 每页显示几条
			client.post(TApplication.address + "/gossip/getAllGossipByNew",
					params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.i("TAGMINXINSISHI", response.toString());
							// Replaces the mlist reference; the UI runnable takes this page, not
							// whatever the field holds when it runs.
							final ArrayList<TopicEntity> list = JsonParser.parserMXSSJson(response);
							mlist = list;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									// Load and refresh replace mLists with the page. More merges
									// the page in without duplicates.
									switch (result) {
									case WHAT_DID_LOAD_DATA: {
										mLists.clear();
										mLists.addAll(list);
										baGuaByMXSSAdatpter.notifyDataSetChanged();
										mPullDownView.notifyDidLoad();
										break;
									}
									case WHAT_DID_REFRESH: {
										mLists.clear();
										mLists.addAll(list);
										baGuaByMXSSAdatpter.notifyDataSetChanged();
										mPullDownView.notifyDidRefresh();
										break;
									}
									case WHAT_DID_MORE: {
										// 把新取到的mlist合并进mLists并去重
										addAllList(mLists, list);
										Log.i("TAGMORE", "mList=" + mLists.size());
										baGuaByMXSSAdatpter.notifyDataSetChanged();
										mPullDownView.notifyDidMore();
										break;
									}
									default:
										break;
									}
								}
							});
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.i("TAGMINXINSISHI", "error=" + errorResponse);
							// 超时、连不上时也是请求失败
							onFailure(statusCode, headers, (String) null, throwable);
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// 异常请求
							Message message = new Message();
							// An arg1 of 1 is the case that handleMessage turns into the failure
							// toast.
							message.arg1 = 1;
							message.obj = "fail";
							handler.sendMessage(message);
							mlist.add(new TopicEntity());
							// 失败也要关掉加载框，结束下拉视图的加载状态；没取到的页下次再取
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									// Only a more request raised page, so only it steps back.
									// Every other kind ends with notifyDidLoad.
									if (result == WHAT_DID_MORE) {
										page -= 1;
										mPullDownView.notifyDidMore();
									} else {
										mPullDownView.notifyDidLoad();
									}
								}
							});
						}
					});
			return result;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, MinXinShiShiDetailsActivity.class);
		// The clicked position is used directly as an index into mLists.
		TopicEntity entity=mLists.get(position);
		Bundle bundle=new Bundle();
		bundle.putSerializable("topicEntity", entity);
		intent.putExtras(bundle);
		startActivity(intent);
		// finish closes this list once the details screen has been started, so it is not on the
		// back stack.
		finish();
	}

	/**
	 * This is created along with the activity on the main thread, so messages sent from the worker
	 * thread are handled there and the toast can be shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				Toast.makeText(MinXinShiShiActivity.this, "数据获取失败！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
