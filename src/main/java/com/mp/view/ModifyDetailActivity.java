/*
 * Lets the signed-in user change their password. It prefills the form from the stored user whose
 * name is saved under myself/name, flags the repeat field as it is typed, and on submit posts the
 * name and new password to the server. When the server's message field is "success", the same
 * password is also applied to the XMPP account on TApplication's connection. A Message to the
 * main-thread handler then shows the result and opens HomeActivity.
 */
package com.mp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mp.TApplication;
import com.mp.entity.UserEntity;
import com.mp.haoyou.R;
import com.mp.utils.SharePreferenceUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.http.Header;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyDetailActivity extends Activity{
	TextView ethollyName;
	TextView tvName;
	EditText etRepeatPassword;
	EditText etEamil;
	EditText etPassword;
	ImageView btModify;
	private String password;
	private MyActionBar action_Bar;
	private CircleImageView updateBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persional_detail);
		// setView must run first because initial and setListener use the views it looks up;
		// calling them earlier would hit null fields.
		setView();
		
		initial();
		setListener();
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		
	}
	
	private void setListener() {
		etRepeatPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				password=etPassword.getText().toString();
				String repeatpassword=etRepeatPassword.getText().toString();
				// A prefix test, so a confirmation still being typed is not flagged: with password
				// abc, the repeat ab passes while ax is marked.
				if (!(password.startsWith(repeatpassword))) {
					etRepeatPassword.setError("两次输入不一致哦！");
					
				}
			}
		});
		
		btModify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String hollyName=ethollyName.getText().toString();
				String name=tvName.getText().toString();
				String password=etPassword.getText().toString();
				String repeatPassword=etRepeatPassword.getText().toString();
				// Checks run in order and stop at the first failure; every error, the nickname one
				// included, is shown on the repeat field.
				if (TextUtils.isEmpty(password)) {
					etRepeatPassword.setError("请输入密码");
					
				}else if (TextUtils.isEmpty(repeatPassword)) {
					etRepeatPassword.setError("请输入密码");
					
				}else if (TextUtils.isEmpty(hollyName)) {
					etRepeatPassword.setError("请输入昵称");
				}else if (!(password.equals(repeatPassword))) {
					etRepeatPassword.setError("两次密码不一致哦！");
					
				}else {
					RequestParams params=new RequestParams();
					// name comes from tvName, which initial fills with the stored user's name.
					params.put("name", name);
					params.put("password", password);
					TApplication.asyncHttpClient.post(TApplication.address+"/user/updatapassword", params,new JsonHttpResponseHandler(){

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i("TAGMODDIFY", "response="+response.toString());
							try {
								String result=response.getString("message");
								if (result.equals("success")) {
									// Reached only after the server reports success; an
									// XMPPException from changePassword is printed and the success
									// message is still sent.
									AccountManager manager=TApplication.connection.getAccountManager();
									try {
										manager.changePassword(password);
									} catch (XMPPException e) {
										
										e.printStackTrace();
									}
									// onSuccess hands off to handler rather than updating the UI
									// itself; arg1 0 selects the branch that toasts and navigates.
									Message msg=new Message();
									msg.arg1=0;
									msg.obj=result;
									handler.sendMessage(msg);
									
								}
							} catch (JSONException e) {
								
								e.printStackTrace();
							}
							
						}
						
					});
				}
				
			}
		});	
	
	}

	/**
	 * Created when the activity is constructed on the main thread, so it runs there; only arg1 0
	 * is acted on, showing msg.obj and opening HomeActivity with getCurrent 2.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				Toast.makeText(ModifyDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(ModifyDetailActivity.this,HomeActivity.class);
				intent.putExtra("getCurrent", 2);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
		
	};

	private void initial() {
		String name=SharePreferenceUtils.getString("myself", "name");
		UserEntity entity=SharePreferenceUtils.getUser(name);
		etPassword.setText(entity.getPassword());
		// The stored password fills both fields, so the form starts out matching and the watcher
		// raises no error until one of them is edited.
		etRepeatPassword.setText(entity.getPassword());
		ethollyName.setText(entity.getHollyname());
		tvName.setText(entity.getName());
	}
	private void setView() {
		action_Bar=(MyActionBar)findViewById(R.id.rrr_actionBar);
		action_Bar.setTitleText(R.string.updatePwd, R.color.white);
		action_Bar.hideActionButton();
		action_Bar.hideLoadingProgessBar();
		updateBack=(CircleImageView)findViewById(R.id.btn_back);
		updateBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// This back button opens HomeActivity without finishing the current activity.
				Intent intent=new Intent(ModifyDetailActivity.this, HomeActivity.class);
				startActivity(intent);
			}
		});
		etPassword=(EditText)findViewById(R.id.et_modify_password);
		etRepeatPassword=(EditText)findViewById(R.id.et_modify_repeat_password);
		ethollyName=(TextView)findViewById(R.id.et_modify_hollyName);
		tvName=(TextView) findViewById(R.id.tv_modify_name);
		btModify=(ImageView)findViewById(R.id.bt_modify);
	}
	

}
