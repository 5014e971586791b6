/*
 * Lets the user look up another user by name or by ID. The button listener picks which field to
 * use, and search posts it to the server through the shared async HTTP client. On a successful
 * reply, the single returned user replaces what the ListView shows. The list field is the
 * adapter's backing data, so it is cleared or refilled before the adapter is notified. The handler
 * field is given to the adapter and turns messages whose arg1 is 1 into toasts.
 */
package com.mp.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mp.AppManager;
import com.mp.TApplication;
import com.mp.adapter.Userdatpter;
import com.mp.entity.UserEntity;
import com.mp.haoyou.R;
import com.mp.utils.JsonParser;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/***********
 * 
 * 用户搜索一个好友
 * 
 * *************
 */
public class SearchActivity extends StatActivity {

	EditText et_name;
	EditText et_id;

	Button bt_search;


	ListView lv_persion;
	/**
	 * Backing data for the adapter; it holds at most one user, because each successful search
	 * clears it before adding the result.
	 */
	ArrayList<UserEntity> list = new ArrayList<UserEntity>();
	/**
	 * Created on the first successful search and reused after that.
	 */
	Userdatpter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		AppManager.getInstance().addActivity(this);
		// setViews must run before addListener, because addListener uses bt_search, which is only
		// bound here.
		setViews();
		addListener();
	}

	// 显示各个控件
	private void setViews() {

		et_name = (EditText) findViewById(R.id.et_searchby_name);
		et_id = (EditText) findViewById(R.id.et_searchby_id);
		bt_search = (Button) findViewById(R.id.bt_search);
		lv_persion = (ListView) findViewById(R.id.lv_search);

		MyActionBar actionBar = (MyActionBar) findViewById(R.id.search_actionbar);
		actionBar.hideLoadingProgessBar();
		actionBar.setTitleText(R.string.tv_tl_find, R.color.white);

		ImageButton btn_action = (ImageButton) findViewById(R.id.btn_action);
		btn_action.setVisibility(View.GONE);

	}

	private void addListener() {

		bt_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String username = et_name.getText().toString();
				String userid = et_id.getText().toString();
				// ID only searches by ID, name only searches by name, and both filled falls to the
				// else branch and also searches by ID. For example, name "tom" with an empty ID
				// gives a name search.
				if (TextUtils.isEmpty(username) && !TextUtils.isEmpty(userid)) {
					search(userid, TYPE_ID);
				} else if (TextUtils.isEmpty(userid)
						&& !TextUtils.isEmpty(username)) {
					search(username, TYPE_NAME);
				} else if (TextUtils.isEmpty(username)
						|| TextUtils.isEmpty(userid)) {
					// Reached only when both fields are empty, because the cases with exactly one
					// empty field are handled above.
					Toast.makeText(SearchActivity.this, "请输入必要信息", Toast.LENGTH_SHORT).show();
				} else {
					search(userid, TYPE_ID);
				}
			}
		});

	}

	/***************
	 * 
	 * 采用搜索方法：一.用名字搜索；二.用ID搜索；三.都有，就选ID搜索.
	 * 
	 * ***************
	 */
	private void search(String keyword, int type) {
		String url = "";

		RequestParams params = new RequestParams();
		switch (type) {

		case TYPE_NAME:
			// 搜索方式为名字
			url = "/user/search";
			params.put("name", keyword);
			break;
		case TYPE_ID:
			// 搜索方式为ID
			url = "/user/searchbyid";
			params.put("user_id", keyword);
			break;
		// An unknown type sends no request.
		default:
			return;
		}

		// The path is appended to the shared base address; a name search posts name=keyword to
		// address plus /user/search.
		String address = TApplication.address + url;
		TApplication.asyncHttpClient.post(address, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						super.onSuccess(statusCode, headers, response);
						String code = null;
						
						// If statusCode is missing, code stays null, so the else branch below
						// empties the list.
						try {
							code = response.getString("statusCode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// "0000" marks success, and the response body is parsed into a single
						// UserEntity.
						if (code != null && code.equals("0000")) {
							final UserEntity entity = JsonParser
									.parserUserJson(response);
							// The list and adapter are updated on the UI thread.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									list.clear();
									list.add(entity);
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									} else {
										adapter = new Userdatpter(
												SearchActivity.this, list,
												handler);
										lv_persion.setAdapter(adapter);
										adapter.notifyDataSetChanged();
									}
								}
							});
						} else {
							list.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Only arg1 of 1 is handled; msg.obj must then be a String, which is shown as a toast.
			switch (msg.arg1) {
			case 1:
				Toast.makeText(SearchActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Search type codes read by the switch in search.
	 */
	public static final int TYPE_NAME = 1;
	public static final int TYPE_ID = 2;


}
