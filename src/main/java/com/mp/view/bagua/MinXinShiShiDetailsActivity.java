/*
 * Shows one topic passed in the intent, with its title, text, time and picture, above a paged,
 * expandable list of its comments. Each group in the list is a top-level comment, and its children
 * are the replies to it. Loads run through MyProgressDialog, an AsyncTask that makes a blocking
 * request on its worker thread and hands the parsed page to the UI thread. There, mLists, which
 * the adapter shows, is replaced on the first load or a refresh and merged into on "more". The
 * shared page counter is reset by onRefresh and advanced by onMore. Posting a comment, or a
 * TOPIC_PUBLISH_OK broadcast carrying "ok", triggers a refresh.
 */
package com.mp.view.bagua;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mp.AppManager;
import com.mp.TApplication;
import com.mp.adapter.BaGuaByMXSSDetailsAdatpter;
import com.mp.android.view.ExpandablePullDownView;
import com.mp.android.view.MProgressDialog;
import com.mp.entity.TopicCommentEntity;
import com.mp.entity.TopicEntity;
import com.mp.haoyou.R;
import com.mp.utils.Consts;
import com.mp.utils.ImageLoadUtil;
import com.mp.utils.JsonParser;
import com.mp.utils.SharePreferenceUtils;
import com.mp.view.DialogWithComment;
import com.mp.view.LoginActivity;
import com.mp.view.MyActionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MinXinShiShiDetailsActivity extends StatActivity implements ExpandablePullDownView.OnPullDownListener{

	MyActionBar bar;
	private ExpandablePullDownView mPullDownView;
	private ExpandableListView mListView;
	private BaGuaByMXSSDetailsAdatpter baGuaByMXSSDetailsAdatpter;
	ImageView bt_send;
	EditText et_comment;
	TopicEntity entity;
	boolean isComment;
	private TextView tvTitle ;
	private TextView tvTime;
	private TextView tvContent;
	private ImageView ivPic;
	private int page=1;
	/**
	 * Each HashMap holds one top-level comment as its key and that comment's replies as its value,
	 * so group n of the list is mLists.get(n); the list is passed to the adapter once, and
	 * notifyDataSetChanged is called after every change to it.
	 */
	private ArrayList<HashMap<TopicCommentEntity, ArrayList<TopicCommentEntity>>> mLists=new ArrayList<HashMap<TopicCommentEntity,ArrayList<TopicCommentEntity>>>(); 
	/**
	 * Receives the latest parsed page on the worker thread; the UI updates take the page from the
	 * callback's local variable, not from this field.
	 */
	private ArrayList<HashMap<TopicCommentEntity, ArrayList<TopicCommentEntity>>> mlist=new ArrayList<HashMap<TopicCommentEntity,ArrayList<TopicCommentEntity>>>(); 
	/**
	 * Request kinds handed to MyProgressDialog; the kind decides whether a page replaces or
	 * extends mLists and which pull-down notify call ends the load.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	MBroadCastReceiver mbroadcast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minxinsishi_details);
		// Views must be bound before initView and initListenter run, because both use the fields
		// filled here.
		setViews();
		AppManager.getInstance().addActivity(this);
		initComponent();
		bar.hideLoadingProgessBar();
		
		bar.setTitleText(R.string.tv_tl_minxinshishi, R.color.white);
		Intent intent=getIntent();
		// The caller must put a serializable TopicEntity under "topicEntity"; its id is sent with
		// every load and comment request.
		entity=(TopicEntity) intent.getExtras().getSerializable("topicEntity");
		Log.i("TAGMINXINSISHI", "entity="+entity.toString());
		initView();
		initListenter();
		initData();
		initRegist();
	}
	/**
	 * 吐槽发表成功后 更新当前列表
	 */
	private void initRegist() {
		mbroadcast=new MBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("TOPIC_PUBLISH_OK");
		// The receiver is registered here and unregistered in onDestroy, so broadcast-driven
		// refreshes happen only while the activity exists.
		registerReceiver(mbroadcast, filter);
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mbroadcast);
	}
	
	/**
	 * 初始化内容
	 */
	private void initView() {
		
		
		
		tvTitle.setText(entity.getGossip_title());
		tvContent.setText(entity.getGossip_article());
		tvTime.setText(entity.getDate_time());
		String netName=entity.getGossip_photo();
		// Splits the photo path at its last slash, for example "a/b/pic.jpg" gives index 4, name
		// "pic.jpg" and rest "a/b/"; a path with no slash gives index 0, the whole string as name
		// and an empty rest.
		int index=netName.lastIndexOf("/")+1;
		String name=netName.substring(index);
		String rest=netName.substring(0,index);
		File file=new File(Consts.TOPIC_PATH,name);
		// A cached file under Consts.TOPIC_PATH is shown first; otherwise the URL is the server
		// address plus folder plus "topic" plus file name, for example "a/b/topicpic.jpg" after
		// the address.
		if(file.exists()&&! file.isDirectory()){
			ImageLoadUtil.disPlaySdcardImage(this,file.getAbsolutePath(), ivPic);
		}else{
			ImageLoadUtil.disPlayNetworkImage(this,TApplication.address+rest+"topic"+name, ivPic);
		}
	}
	
	private void initData() {
		loadData();
	}

	/**
	 * 监听
	 */
	private void initListenter() {
		mPullDownView.setOnPullDownListener(this);
		bt_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComonment(0);
			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The long-click position counts every shown row, replies of expanded groups
				// too, so it is turned into the index of its group in mLists.
				TopicCommentEntity entity=getParentEntity(ExpandableListView.getPackedPositionGroup(
						mListView.getExpandableListPosition(position)));
				DialogWithComment dialogWithComment=new DialogWithComment(MinXinShiShiDetailsActivity.this,entity);
				dialogWithComment.show(false);
				return false;
			}
		});
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// groupPosition indexes mLists directly, and childPosition indexes the reply list
				// of that group.
				ArrayList<TopicCommentEntity> entities=getChildList(groupPosition);
				TopicCommentEntity entity=entities.get(childPosition);

				DialogWithComment dialogWithComment=new DialogWithComment(MinXinShiShiDetailsActivity.this,entity);
				dialogWithComment.show(false);
				return false;
			}
		});
	}
	/**
	 * 根据position得到它父类Adapter的Entity
	 * @param position
	 * @return
	 */
	private TopicCommentEntity getParentEntity(int position) {
		// Each group map is read as holding one entry: the first key from its iterator is
		// returned, or null when the map is empty.
		HashMap<TopicCommentEntity, ArrayList<TopicCommentEntity>> map=mLists.get(position);
		Set<TopicCommentEntity> resultList=map.keySet();
		Iterator<TopicCommentEntity> iterator=resultList.iterator();
		TopicCommentEntity entity=null;
		if (iterator.hasNext()) {
			entity = iterator.next();
		}
		return entity;
	}
	/**
	 * 返回该子类ListView 的数据源
	 * @param position
	 * @return
	 */
	private  ArrayList<TopicCommentEntity> getChildList(int position) {
		// Returns the first value list of the group, or a new empty list when the map has no
		// entries, so callers never get null.
		HashMap<TopicCommentEntity, ArrayList<TopicCommentEntity>> map=mLists.get(position);
		Collection<ArrayList<TopicCommentEntity>> resultList=map.values();
		Iterator<ArrayList<TopicCommentEntity>> iterator=resultList.iterator();
		ArrayList<TopicCommentEntity> list;
		if (iterator.hasNext()) {
			list = iterator.next();
		}else{
			list=new ArrayList<TopicCommentEntity>();
		}
		return list;
	}
	/**
	 * 发表评论
	 * @param comentsId 被回复评论的id
	 */
	private void sendComonment(final int comentsId) {
		isComment=true;
		String comment = et_comment.getText().toString();
		// Blank or whitespace-only input only sets an error on the field, and no request is sent.
		if(comment==null || comment.trim().length()==0){
			et_comment.setError("请输入回复内容");
		}else{
			RequestParams params=new RequestParams();
			params.put("gossip_id", entity.getGossip_id());
			params.put("review_str", comment);
			// Without a logged-in user, the screen opens LoginActivity with a className extra and
			// finishes itself, so the typed text is not kept.
			if(TApplication.currentUser==null){
				Toast.makeText(this, "登录才能评论哦！", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(MinXinShiShiDetailsActivity.this,LoginActivity.class);
				intent.putExtra("className", "MinXinShiShiDetails");
				startActivity(intent);
				finish();
				return;
			}
			String userid=SharePreferenceUtils.getString(TApplication.currentUser, "userid");
			params.put("user_id",userid);
			if(isComment){//是单独评论
				params.put("reply_user_id", 0);
				params.put("comments_id", 0);
			}else{
				params.put("reply_user_id", entity.getUser_id());
				params.put("comments_id", comentsId);
			}
			Log.i("TAGMINXINSISHI", "params="+params.toString());
			//新建评论
			TApplication.asyncHttpClient.post(TApplication.address+"/gossipreview/savegossipreview", params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					
					try {
						Log.i("TAGMINXINSISHI", "response="+response.toString());
						// Only statusCode "0000" counts as success; any other code leaves the
						// input as it is and says the comment was not posted.
						if(response.getString("statusCode").equals("0000")){
							Toast.makeText(MinXinShiShiDetailsActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
							et_comment.setText("");
							//新建评论成功后  更新listView 
							onRefresh();
						}else{
							Toast.makeText(MinXinShiShiDetailsActivity.this, "发表失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(MinXinShiShiDetailsActivity.this, "发表失败", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					Log.i("TAGMINXINSISHI", "Errorresponse="+responseString);
					Toast.makeText(MinXinShiShiDetailsActivity.this, "发表失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
	}

	private void initComponent() {
		
		mPullDownView = (ExpandablePullDownView) findViewById(R.id.viewMXSS);
		mListView = mPullDownView.getListView();
		
		baGuaByMXSSDetailsAdatpter = new BaGuaByMXSSDetailsAdatpter(this,mLists);
		mListView.setAdapter(baGuaByMXSSDetailsAdatpter);
		mPullDownView.enableAutoFetchMore(true, 1);
		
		tvTitle=(TextView) findViewById(R.id.tv_bagua_topic_title);
		tvTime=(TextView) findViewById(R.id.tv_bagua_topic_time);
		tvContent=(TextView) findViewById(R.id.tv_bagua_topic_content);
		ivPic=(ImageView) findViewById(R.id.iv_bagua_topic_pic);
		
	}

	private void setViews() {
		bar = (MyActionBar) findViewById(R.id.ab_minxin_actionBar);
		bt_send=(ImageView) findViewById(R.id.btSend);
		et_comment=(EditText) findViewById(R.id.et_minxinsishi_details_comment);
	}
	private void loadData() {
		// The first load asks for page 1, since page starts at 1.
		new MyProgressDialog().execute(WHAT_DID_LOAD_DATA);
	}

	/**
	 * Each execution makes one request for the kind passed in; no onPostExecute is overridden, so
	 * all UI work is posted from the response callbacks through runOnUiThread.
	 */
	private class MyProgressDialog extends AsyncTask<Integer, Integer, Integer>{
		protected static final String lock = "LOCK";
		Dialog dialog;			
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each load shows its own dialog; it is dismissed when the request succeeds or fails.
			dialog =MProgressDialog.createLoadingDialog(MinXinShiShiDetailsActivity.this,"loading");
			dialog.show();
		}
		/**
		 * list去重复
		 * @param mLists 
		 * @param mlist
		 */
		private void addAllList(ArrayList<HashMap<TopicCommentEntity, ArrayList<TopicCommentEntity>>> mLists,ArrayList<HashMap<TopicCommentEntity, ArrayList<TopicCommentEntity>>> mlist) {
			// Drops duplicate groups by using them as LinkedHashMap keys, so page order is kept.
			mLists.addAll(mlist);
			HashMap<HashMap<TopicCommentEntity, ArrayList<TopicCommentEntity>>, Integer> map = new LinkedHashMap<HashMap<TopicCommentEntity, ArrayList<TopicCommentEntity>>, Integer>();
			// Example: mLists [A, B] plus page [B, C] becomes [A, B, A'...] only if maps differ;
			// with B equal in both, the result is [A, B, C], because HashMap equality compares
			// every key and value.
			for (HashMap<TopicCommentEntity, ArrayList<TopicCommentEntity>> topicComonment : mLists) {
				map.put(topicComonment, 1);
			}
			Set<HashMap<TopicCommentEntity, ArrayList<TopicCommentEntity>>> set = map.keySet();
			mLists.clear();
			for (HashMap<TopicCommentEntity, ArrayList<TopicCommentEntity>> topicComonment : set) {
				mLists.add(topicComonment);
			}
		}
		@Override
		protected Integer doInBackground(Integer... param) {
			// The request kind is kept as a final local so the callbacks can pick the matching
			// list update and notify call.
			final int result=param[0];
			// SyncHttpClient blocks this worker thread until the response arrives, so the
			// callbacks below run before doInBackground returns.
			SyncHttpClient client=new SyncHttpClient();
			final RequestParams  params=new RequestParams();
			
			client.setTimeout(5000);
			params.put("gossip_id", entity.getGossip_id());
			// page is read when the worker runs, after onRefresh or onMore has already set it;
			// each page holds up to 6 groups.
			params.put("currentPage", page);
			params.put("pageSize", 6);
			client.post(TApplication.address+"/gossipreview/getOrderUserlikeGossipReviewByGossipId", params, new TextHttpResponseHandler(){

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// arg1 of 1 makes the handler show a failure toast on the main thread.
					Message message=new Message();
					message.arg1=1;
					message.obj="fail";
					handler.sendMessage(message);
					// 失败也要关掉加载框，结束下拉视图的加载状态；没取到的页下次再取
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							if (result == WHAT_DID_MORE) {
								// Example: with page at 2, onMore raises it to 3; if that request
								// fails, it drops back to 2, so the next "more" asks for page 3
								// again.
								page--;
								mPullDownView.notifyDidMore();
							} else {
								mPullDownView.notifyDidLoad();
							}
						}
					});
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					// Parsed on the background thread; mLists itself is only touched inside
					// runOnUiThread below, which takes this page, not whatever mlist holds by then.
					final ArrayList<HashMap<TopicCommentEntity, ArrayList<TopicCommentEntity>>> list=JsonParser.parseTextJson(response, TopicCommentEntity.class,"review_id","comments_id");
					mlist=list;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// Load and refresh replace mLists with this page; "more" merges it
							// into the groups already shown.
							switch (result) {
							case WHAT_DID_LOAD_DATA:
								dialog.dismiss();
								mLists.clear();
								mLists.addAll(list);
								baGuaByMXSSDetailsAdatpter.notifyDataSetChanged();
								mPullDownView.notifyDidLoad();
								break;
							case WHAT_DID_REFRESH:
								dialog.dismiss();
								mLists.clear();
								mLists.addAll(list);
								baGuaByMXSSDetailsAdatpter.notifyDataSetChanged();
								mPullDownView.notifyDidRefresh();
								break;
							case WHAT_DID_MORE:
								 dialog.dismiss();
								 addAllList(mLists,list);
								 Log.i("TAGMORE", "mList="+mLists.size());
								 baGuaByMXSSDetailsAdatpter.notifyDataSetChanged();
								 mPullDownView.notifyDidMore();
								break;
							}
							
						}
					});
				}
			});
			return result;
		}
	}

	@Override
	public void onRefresh() {
		// Paging restarts at 1 so that the next onMore asks for page 2.
		page = 1;
		new MyProgressDialog().execute(WHAT_DID_REFRESH);
	}

	@Override
	public void onMore() {
		// The page is advanced before the request and rolled back if it fails, so a failed page is
		// fetched again next time.
		page++;
		new MyProgressDialog().execute(WHAT_DID_MORE);
		
	}
	
	/**
	 * Created on the main thread as a field, so failure toasts sent from the worker are shown
	 * there; only arg1 1 is handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				Toast.makeText(MinXinShiShiDetailsActivity.this,"数据获取失败！",Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	class MBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered for this action alone; any other action is ignored.
			if(intent.getAction().equals("TOPIC_PUBLISH_OK")){
				String isOk=intent.getStringExtra("publish");
				// Only a "publish" extra equal to "ok" triggers a refresh of the comment list.
				if(isOk.equals("ok")){
					//收到发表成功的通知后 请求最新数据
					MinXinShiShiDetailsActivity.this.onRefresh();
				}
			}
		}
		
	}
}
