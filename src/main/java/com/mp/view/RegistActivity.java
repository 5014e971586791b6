/*
 * Registers a new account from a name and a password typed twice. After local checks it calls the
 * RegistBiz from Factory with handler, and that handler picks the next step from the String in
 * msg.obj: "成功" opens HomeActivity on the page number in msg.arg1 and finishes, while "chongfu" or
 * "注册失败" shows a toast and keeps the form.
 */
package com.mp.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.mp.biz.Factory;
import com.mp.biz.RegistBiz;
import com.mp.haoyou.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.vov.vitamio.utils.Log;

public class RegistActivity extends StatActivity {
	
	EditText editName;
	EditText editPassword;
	EditText editRepeatPassword;
	
	Button registButton;
	Button oneKeyRegistButton;
	CircleImageView back;
	
	String name;
	String password;
	
	MyActionBar action_Bar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		action_Bar = (MyActionBar) findViewById(R.id.regis_actionBar);
		action_Bar.setTitleText(R.string.regist, R.color.white);
		action_Bar.hideActionButton();
		action_Bar.hideLoadingProgessBar();
		initialView();
		addListener();
	}
	
	private void addListener() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens LoginActivity without finishing this screen.
				Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void initialView(){
		editName = (EditText) findViewById(R.id.regist_name);
		editPassword = (EditText) findViewById(R.id.regist_password);
		editRepeatPassword = (EditText) findViewById(R.id.password_repeat);
		registButton = (Button) findViewById(R.id.regist_button);
		back = (CircleImageView) findViewById(R.id.btn_back);
	}
	
	/**
	 * Has the public void(View) shape that an XML onClick binding needs; nothing in this class
	 * registers it as a listener.
	 */
	public void doClick(View view) {
		
		switch (view.getId()) {
		case R.id.regist_button:

			name = editName.getText().toString();
			password = editPassword.getText().toString();
			String repeat_password = editRepeatPassword.getText().toString();
			
			if (TextUtils.isEmpty(name)) {

				editName.setError("请输入您的大名");
				return;
			} else if (TextUtils.isEmpty(password)) {

				editPassword.setError("请输入您的密码");
				return;
			} else if (!(repeat_password.equals(password))) {
				editPassword.setError("两次输入密码不一致");
				editRepeatPassword.setText("");
				return;
			}
			RegistBiz registBiz = Factory.getReBizImmpl();
			registBiz.regist(name, password, handler);
			break;

		default:
			break;
		}
	}
	/**
	 * Created with the activity on the main thread, so messages sent to it are handled on the UI
	 * thread; any msg.obj string other than the three checked is ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){

		public void handleMessage(Message msg) {
			int page = msg.arg1;
			String obj=(String) msg.obj;
			if (obj.equals("成功")) {
				Log.e("tang",page+"......");
				Log.e("tang",obj);
				Toast.makeText(RegistActivity.this, obj, Toast.LENGTH_LONG).show();
				Intent intent=new Intent(RegistActivity.this,HomeActivity.class);
				intent.putExtra("getCurrent", page);
				startActivity(intent);
				finish();
			} else if(obj.equals("chongfu")||obj.equals("注册失败")){
				Toast.makeText(RegistActivity.this, "用户已经被注册！", Toast.LENGTH_LONG).show();
			}
		};
	};
	
}
