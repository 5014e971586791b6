/*
 * Shows the message rows that MessageDAO.queryLast returns for TApplication.currentUser and keeps
 * them current from broadcasts. onCreateView registers MsgReceiver for private-chat and
 * leave-message actions, and onDestroyView unregisters it, so the two calls must stay paired.
 * lazyLoad, run on create and on resume while visible, binds a MessageAdatpter over mList and
 * starts MyProgressDialog. That task reads the database off the UI thread and swaps the rows in
 * onPostExecute. Incoming messages are merged by uniteMessage, and mUIHandler, handed to the
 * adapter, acts on add-friend results.
 */
package com.mp.fragemt.chat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.mp.TApplication;
import com.mp.adapter.MessageAdatpter;
import com.mp.android.view.LazyFragment;
import com.mp.android.view.MProgressDialog;
import com.mp.android.view.PullDownView;
import com.mp.dao.MessageDAO;
import com.mp.entity.Message;
import com.mp.haoyou.R;
import com.mp.view.HomeActivity;
import com.mp.view.MyActionBar;
import com.mp.view.RecorderActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class Fragment_Message extends LazyFragment implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener {

	/**
	 * Set in onCreateView and onResume; lazyLoad acts only when it and the inherited isVisible
	 * flag are both true.
	 */
	private boolean isPrepared;
	ArrayList<Message> mList = new ArrayList<Message>();
	int page = 0;
	private PullDownView mPullDownView;
	private MessageAdatpter mMessageAdapter;
	private ListView mListView;
	private ImageButton iv_action;
	View view;
	
	private static final   int WHAT_DID_LOAD_DATA = 0;
	private static final   int WHAT_DID_REFRESH = 1;
	private static final   int WHAT_DID_MORE = 2;
	private static final   int WHAT_DID_ADD_FRIEND = 3;
	/**
	 * Created and registered in regist, released in onDestroyView.
	 */
	MsgReceiver receiver;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_message, null);
		// Registering before the first load lets broadcasts that arrive meanwhile still reach
		// mList.
		regist();
		isPrepared = true;
		lazyLoad();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		isPrepared = true;
		lazyLoad();
	}
	
	@Override
	protected void lazyLoad() {
		// On each qualifying call this rebuilds the action bar setup and the adapter, then reloads
		// from the database.
		if(isPrepared && isVisible){
			setViews();
			mPullDownView.setOnPullDownListener(this);
			mListView = mPullDownView.getListView();
			mListView.setOnItemClickListener(this);
			
			mMessageAdapter = new MessageAdatpter(getActivity(), mList,mUIHandler);
			mListView.setAdapter(mMessageAdapter);
			mPullDownView.enableAutoFetchMore(false, 1);
			loadData();
		}
		
	}
	
	private void loadData() {
		
		new MyProgressDialog().execute(WHAT_DID_LOAD_DATA);
	}

	@Override
	public void onRefresh() {

		page = 0;
		new MyProgressDialog().execute(WHAT_DID_REFRESH);
		
	}

	@Override
	public void onMore() {
		++page;
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Toast.makeText(getActivity(), "啊...，你点中我了 " + position, Toast.LENGTH_SHORT).show();
		
	}
	
	/**
	 * Runs on the looper of the thread that creates the fragment; only WHAT_DID_ADD_FRIEND has a
	 * case.
	 */
	@SuppressLint("HandlerLeak") private Handler mUIHandler = new Handler(){   
        public void handleMessage(android.os.Message msg) {   
        	switch (msg.what) {   
        	case WHAT_DID_ADD_FRIEND:
        		// obj must be a String[], and arr[0] is both the toast text and the value compared
        		// below.
        		String[] arr = (String[])msg.obj;
        		Toast.makeText(getActivity(), arr[0], Toast.LENGTH_LONG).show();
        		if(arr[0].equals("添加成功")){
        			// On a match the home pager moves to page 1 and ACTION_ADD_FRIEND_REFLASH is
        			// broadcast through the application context.
        			HomeActivity.viewPager.setCurrentItem(1);
        			Intent intent = new Intent();
					intent.setAction("ACTION_ADD_FRIEND_REFLASH");
					TApplication.instance.sendBroadcast(intent);
        		}
        	}
        	   
        }
    }; 
	
	private class MyProgressDialog extends AsyncTask<Integer, Integer, Integer> {

		Dialog dialog;
		ArrayList<Message> list = new ArrayList<Message>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown on every run and dismissed in onPostExecute, so it is never null
			// there.
			dialog = MProgressDialog.createLoadingDialog(getActivity(), "loading");
			dialog.show();
		}
		
		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);
			dialog.dismiss();
			// Load and refresh both replace all rows with the queried list.
			switch (result) {
			case WHAT_DID_LOAD_DATA:
				mList.clear();
				mList.addAll(list);
				mMessageAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidLoad();
				break;
			case WHAT_DID_REFRESH:
				mList.clear();
				mList.addAll(list);
				mMessageAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidRefresh();
				break;
			case WHAT_DID_MORE:
				android.os.Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				msg.obj = list;
				msg.sendToTarget();
				break;
			}

		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			 
			// With no current user, list stays the empty list the task was created with, so a load
			// or refresh clears the shown rows.
			if(!TextUtils.isEmpty(TApplication.currentUser)&& params != null )
			list = new MessageDAO(getActivity()).queryLast(TApplication.currentUser);
			
			int result = params[0];
			return result;
			
		}
	}
	
	private void regist(){
		
			 receiver =new MsgReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("ACTION_SEND_PRIVATE_CHAT_MSG");
			filter.addAction("ACTION_SEND_LEAVE_MSG");
			// From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, so only
			// broadcasts sent from within this app reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(receiver, filter);
			}
	}

	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		// Undoes regist; onCreateView registers a new receiver each time the view is rebuilt.
		getActivity().unregisterReceiver(receiver);
	}

	private void setViews() {
		mPullDownView = (PullDownView) view.findViewById(R.id.lv_fragment_message);
		// The action bar lives in the host activity, so this needs the fragment attached.
		MyActionBar myActionBar = (MyActionBar) getActivity().findViewById(R.id.home_actionBar);
		myActionBar.hideActionButton();
		CircleImageView iv_back = (CircleImageView) myActionBar.findViewById(R.id.btn_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_action = (ImageButton) myActionBar.findViewById(R.id.btn_action);
		iv_action.setVisibility(View.VISIBLE);
		myActionBar.setActionButtonImage(R.drawable.icon_add_press);
		myActionBar.bindAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action button opens RecorderActivity.
				Intent intent = new Intent(getActivity(),RecorderActivity.class);
				startActivity(intent);			
			}
			
		});
		
	}
	
	/**
	 * Finds the first conversation whose from/to pair matches the new message in either direction
	 * and replaces that row. With no match, the message starts a new row on top.
	 */
	public void uniteMessage(Message message){
		// Example: with rows [a→b, c→a], a new b→a matches the first row in reverse and replaces
		// it; a new d→e matches no row and becomes row 0.
		int index = -1;
	out:
		for (Message m : mList) {
			String ef = m.getFrom();
			String et = m.getTo();
			String nf = message.getFrom();
			String nt = message.getTo();
			if((ef.equals(nf)&& et.equals(nt)) || (et.equals(nf) && ef.equals(nt))){
				index = mList.indexOf(m);
				break out;
			}
		}
		if(index >= 0)
			mList.set(index, message);
		else
			mList.add(0, message);

	}
	
	class MsgReceiver extends BroadcastReceiver{// 接收消息广播
		

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("TAGMESSAGEFRAGMENT", "have received broadcastReceiver");
			// The message arrives as the chatContent extra; without it nothing changes.
			Message receiveBody = (Message) intent.getExtras().get("chatContent");
			Log.i("TAGMESSAGEFRAGMENT", "receiveBody="+receiveBody);
			if(receiveBody !=null){
					uniteMessage(receiveBody);
					// If lazyLoad has not built the adapter yet, the message still goes into
					// mList, and an adapter is created here without being set on a list view.
					if(mMessageAdapter !=null)
						mMessageAdapter.notifyDataSetChanged();
					else
						mMessageAdapter =new MessageAdatpter(getActivity(),mList,mUIHandler);			
			}
		
		}
		
	}
}
