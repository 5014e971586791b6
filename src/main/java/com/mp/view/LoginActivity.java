/*
 * Collects a user name and password, checks that neither is empty, and passes them to the login
 * business object from Factory. This class learns the outcome only through an ACTION_LOGIN_RESULT
 * broadcast caught by the inner MyReceiver, which is registered in onResume and removed in
 * onPause. On a success code it opens HomeActivity and closes itself; on other known codes it
 * re-enables the login button. The back and register buttons leave for HomeActivity or
 * RegistActivity and finish this screen.
 */
package com.mp.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mp.biz.Factory;
import com.mp.entity.UserEntity;
import com.mp.haoyou.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class LoginActivity extends Activity {

	EditText editName;
	EditText editPassword;

	TextView textForget;
	/**
	 * Static, like name, password and receiver below, so one value is shared by every instance of
	 * this activity; MyReceiver reaches the button through it to re-enable it.
	 */
	static Button loginButton;
	Button registButton;

	static String name;
	static String password;
	static MyReceiver receiver;

	MyActionBar action_Bar;
	private CircleImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		action_Bar = (MyActionBar) findViewById(R.id.login_actionBar);

		action_Bar.setTitleText(R.string.Login, R.color.white);
		action_Bar.hideActionButton();
		action_Bar.hideLoadingProgessBar();
		initialView();
		addListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh receiver is registered on each resume and unregistered on each pause, so login
		// results are handled only while this screen is in the foreground; the two calls must stay
		// paired.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_LOGIN_RESULT");
		registerReceiver(receiver, filter);
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
		StatService.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void addListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
			}
		});

		registButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
				startActivity(intent);
				finish();

			}
		});

	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("ACTION_LOGIN_RESULT")) {
				// A missing extra yields -1, which matches no case, so that broadcast is ignored,
				// as is any code other than 1, 2 or 3.
				int result = intent.getIntExtra("KEY_DATA", -1);
				switch (result) {
				case 1:
					Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
					Intent intent2 = new Intent(context, HomeActivity.class);
					intent2.putExtra("getCurrent", 5);
					// NEW_TASK lets startActivity work from whatever Context the receiver is
					// given; getCurrent is set to 5 for HomeActivity to read.
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					context.startActivity(intent2);
					LoginActivity.this.finish();
					break;
				case 2:
					loginButton.setClickable(true);
					Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					loginButton.setClickable(true);
					break;
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.bt_login_login:
			loginButton.setClickable(false);// 避免多次点击

			name = editName.getText().toString();

			password = editPassword.getText().toString();
			// Each early return re-enables the button, because no request is sent and no broadcast
			// will follow to do it.
			if (TextUtils.isEmpty(name)) {

				editName.setError("请输入您的大名");
				loginButton.setClickable(true);
				return;
			}
			if (TextUtils.isEmpty(password)) {

				editPassword.setError("请输入您的密码");
				loginButton.setClickable(true);
				return;
			}
			UserEntity entity = new UserEntity();
			entity.setName(name);
			entity.setPassword(password);
			// The string names this screen for the biz call; nothing here waits for an answer,
			// which can only reach this class through MyReceiver.
			Factory.getLoginBiz().login(entity, "LoginActivity");

			loginButton.setClickable(true);
			break;
		case R.id.bt_login_regist:
			registButton.setClickable(false);

			Intent intent = new Intent(this, RechargeActivity.class);
			intent.putExtra("getCurrent", 5);
			startActivity(intent);
			finish();

			break;
		default:
			break;
		}
	}

	private void initialView() {
		back = (CircleImageView) findViewById(R.id.btn_back);
		editName = (EditText) findViewById(R.id.login_name);
		editPassword = (EditText) findViewById(R.id.login_password);
		loginButton = (Button) findViewById(R.id.bt_login_login);
		registButton = (Button) findViewById(R.id.bt_login_regist);
	}

}
