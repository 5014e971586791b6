/*
 * Shows a pull-to-refresh list of MMEntity records fetched from the server's
 * /nearby/getNearbyByGps endpoint with behavior 2. Once the fragment is both created and visible,
 * lazyLoad wires the PullDownView, its ListView and an MMAdatpter over the shared mList, then
 * starts a first load. Pull-down and pull-up callbacks start more runs of the MyProgressDialog
 * task. Each run posts on its worker thread and hands the parsed page to the UI thread through
 * handler, which replaces mList on a load or refresh and merges into it on a "more" request.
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

public class Fragment_Love extends LazyFragment implements PullDownView.OnPullDownListener {
	
	/**
	 * Set in onCreateView and onResume; lazyLoad does its setup only when this flag and the
	 * inherited isVisible flag are both true.
	 */
	private boolean isPrepared;
	/**
	 * Backing list of the adapter; it is changed only inside Runnables posted to handler, so every
	 * change happens on that handler's thread.
	 */
	private ArrayList<MMEntity> mList = new ArrayList<MMEntity>();
	/**
	 * Last page asked for: onRefresh resets it to 0 and onMore increments it before sending, so
	 * the first "more" after a refresh sends currentPage 1.
	 */
	int page = 0;
	private PullDownView mPullDownView;
	private MMAdatpter mAdapter;
	private ListView mListView;
	private View view;
	
	/**
	 * Request kinds passed as the task's first parameter; they choose whether paging is sent and
	 * which PullDownView notify call ends the request.
	 */
	private static final   int WHAT_DID_LOAD_DATA = 0;
	private static final   int WHAT_DID_REFRESH = 1;
	private static final   int WHAT_DID_MORE = 2;
		
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_love, null);
		isPrepared = true;
		lazyLoad();
		return view;
	}

	@Override
	protected void lazyLoad() {
		// Runs again on every onResume while visible, so each time it builds a new adapter over
		// the same mList and reloads the first result set.
		if(isPrepared && isVisible){
			setViews();
			mPullDownView.setOnPullDownListener(this);
			mListView = mPullDownView.getListView();

			mAdapter = new MMAdatpter(getActivity(),mList,1);
			mListView.setAdapter(mAdapter);
			mPullDownView.enableAutoFetchMore(true, 1);
			setRetainInstance(true);
			Log.i("TAG", "onCreateFragementLove");	
			
			loadData();
		}
		
	}
	
		
	@Override
	public void onResume() {
		super.onResume();
		Log.i("TAG", "onResumeFragementLove");
		isPrepared = true;
		lazyLoad();
	}

	private void loadData() {
		new MyProgressDialog().execute(WHAT_DID_LOAD_DATA);
	}

	private void setViews() {
		mPullDownView = (PullDownView) view.findViewById(R.id.lv_fragment_love);
	}

	@Override
	public void onRefresh() {
		page = 0;
		new MyProgressDialog().execute(WHAT_DID_REFRESH);
	}

	@Override
	public void onMore() {
		++page;
		new MyProgressDialog().execute(WHAT_DID_MORE,page);
	}
	
	
	 /**
	  * Built as a field, so it runs on the looper of the thread that constructs the fragment; the
	  * network callbacks run on the task's worker thread and reach the UI through it. Here arg1 ==
	  * 1 marks a failure.
	  */
	 private Handler handler = new Handler(){   
	        public void handleMessage(Message msg) {   
	            switch (msg.arg1) {   
	            case 1:   
	            	// A failure may come after the user has left.
	            	if (getActivity() != null) {
	            		Toast.makeText(getActivity(), "数据获取失败！", Toast.LENGTH_SHORT).show();
	            	}
	                break;   
	            }   
	        }
				   
	    };   
	
	private class MyProgressDialog extends AsyncTask<Integer, Integer, Integer> {

		Dialog dialog;
		ArrayList<MMEntity> list = new ArrayList<MMEntity>();
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

				// The loading dialog appears only while the stored key4 value is empty, and the
				// value is written at once. Later runs skip the dialog and leave it null, which is
				// why every dismiss checks for null.
				if (TextUtils.isEmpty(SPUtils.get(getActivity(), "key4", "").toString())) {
					SPUtils.put(getActivity(), "key4", "444");
					Toast.makeText(getActivity(), "加载成功！", Toast.LENGTH_LONG).show();
					dialog = MProgressDialog.createLoadingDialog(getActivity(), "loading");
					dialog.show();
				}
			}
		
		/**
		 * Appends the new page, then rebuilds mList from the keys of a LinkedHashMap, so entries
		 * equal under MMEntity's equals/hashCode collapse to one and entries with a null
		 * getHollyName() are dropped. The keys keep arrival order, so new entries follow the shown
		 * ones.
		 */
		private  void addAllList(ArrayList<MMEntity> mList, ArrayList<MMEntity> list) {
			// Example: shown [A, B] plus a new page [B, C] gives [A, B, C] when both B entries are
			// equal and all have a hollyName; a C with a null hollyName leaves [A, B]. The mList
			// parameter shadows the field, which the caller passes in.
			mList.addAll(list);
			HashMap<MMEntity,String> map = new LinkedHashMap<MMEntity,String>();
			for(MMEntity mme : mList){
				if(mme.getHollyName()!=null){
					map.put(mme,mme.getName());

				}
			}
			Set<MMEntity> key = map.keySet();
			mList.clear();
			for(MMEntity m : key){
				mList.add(m);
			}		
			}
		

		@Override
		protected Integer doInBackground(Integer... params) {

			
			final int result = params[0];
			
			
			// SyncHttpClient runs the request and its callbacks on this worker thread, so post
			// returns only after onSuccess or onFailure has run; the 5-second timeout bounds that
			// wait.
			SyncHttpClient client = new SyncHttpClient();
			client.setTimeout(5*1000);
			RequestParams urlParams = new RequestParams();
			String user_id = SharePreferenceUtils.getString(SharePreferenceUtils.getString("myself", "name"),"userid");
			// An empty stored id falls back to user 1; a non-numeric one makes Integer.parseInt
			// throw on the worker thread.
			if(!TextUtils.isEmpty(user_id)){
				urlParams.put("user_id", Integer.parseInt(user_id));
				
			}else{
				urlParams.put("user_id", 1);
			}
			urlParams.put("distance", 17777775);
			urlParams.put("behavior", 2);

			// Only a "more" request (WHAT_DID_MORE) sends paging; a load or refresh sends neither
			// currentPage nor pageSize.
			if (params[0] == WHAT_DID_MORE) {
				// params[1] is the page handed over by onMore, for example 1 for the first "more"
				// after a load.
				urlParams.put("currentPage", params[1]);
				urlParams.put("pageSize", 30);
			}

			client.post(TApplication.address + "/nearby/getNearbyByGps",
					urlParams, new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Message msg = new Message();
							msg.obj="fail";
							// The handler shows the failure; the list is kept as it was, and the
							// dialog and the pull-down view are closed on the UI thread.
							msg.arg1 = 1;
							handler.sendMessage(msg);
							list.add(new MMEntity());			
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									// Nothing to show once the user has left.
									if (getActivity() == null) {
										return;
									}
									if (dialog != null){
										dialog.dismiss();
									}
									// Each request kind gets its matching notify call on failure,
									// just as on success.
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

							list.clear();
							list = JsonParser.parserMMJson(responseString);
							// Adapter and view updates must run on the UI thread: the fragment's
							// own handler, as getActivity() is null once the user has left.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									// Nothing to show once the user has left.
									if (getActivity() == null) {
										return;
									}
									if (dialog != null){
										dialog.dismiss();
									}
									switch (result) {
									
									// A load or refresh replaces the whole list with the parsed
									// page; only a "more" request merges through addAllList.
									case WHAT_DID_LOAD_DATA:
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
										addAllList(mList,list);			
										Log.i("TAGMORE", "mList="+mList.size());
										mAdapter.notifyDataSetChanged();
										mPullDownView.notifyDidMore();
										break;
										}
									
								}
							});
							
			}
			});
			
			// By now the request has finished and its UI work is already queued on handler.
			return result;
			
		}
	}


}
