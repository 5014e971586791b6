/*
 * Shows a user's stored profile for editing, sends the edited entity to the registration service,
 * and returns to the home screen when it answers success. onCreate reads the entity before initial
 * fills the form from it. The submit click writes the form back into that same object and then
 * calls reRegist with this activity's handler.
 */
package com.mp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.biz.Factory;
import com.mp.entity.UserEntity;
import com.mp.haoyou.R;

/**
 * 完善资料: 性别, 昵称, 邮箱, 支付宝账号, 交友目的, 通过 reRegist 提交.
 * extras: name (保存的 UserEntity), getCurrent (提交后回到首页的页).
 */
public class CompleteDetailActivity extends Activity {
	private UserEntity entity;
	private TextView tvName;
	private RadioGroup rgGender;
	private EditText etHollyName;
	private EditText etMail;
	private EditText etAlipay;
	private RadioGroup rgPurpose;
	private Button btSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_detail);
		// The extra must hold a UserEntity; if it is missing, initial throws a
		// NullPointerException on getName.
		entity = (UserEntity) getIntent().getSerializableExtra("name");
		setViews();
		initial();
		setListener();
	}

	private void setViews() {
		MyActionBar actionBar = (MyActionBar) findViewById(R.id.complete_actionBar);
		actionBar.hideActionButton();
		actionBar.hideLoadingProgessBar();
		((TextView) actionBar.findViewById(R.id.tv_title)).setText("完善资料");
		tvName = (TextView) findViewById(R.id.tv_complete_name);
		rgGender = (RadioGroup) findViewById(R.id.rg_complete_gender);
		etHollyName = (EditText) findViewById(R.id.et_complete_hollyname);
		etMail = (EditText) findViewById(R.id.et_complete_mail);
		etAlipay = (EditText) findViewById(R.id.et_complete_alipay);
		rgPurpose = (RadioGroup) findViewById(R.id.rg_complete_purpose);
		btSubmit = (Button) findViewById(R.id.bt_complete_submit);
	}

	/** 用保存的资料填好各项; 性别可能存为 female 或服务器的 2 */
	private void initial() {
		tvName.setText(entity.getName());
		// Any other gender value leaves the radio group at its layout default.
		if ("female".equals(entity.getGender()) || "2".equals(entity.getGender())) {
			rgGender.check(R.id.rb_complete_female);
		}
		etHollyName.setText(entity.getHollyname());
		etMail.setText(entity.getMail());
		etAlipay.setText(entity.getAlipay_account());
		// Purpose 1, or any value other than 2 and 3, leaves the layout default checked.
		if (entity.getPurpose() == 2) {
			rgPurpose.check(R.id.rb_complete_appointment);
		} else if (entity.getPurpose() == 3) {
			rgPurpose.check(R.id.rb_complete_love);
		}
	}

	private void setListener() {
		btSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Gender is always sent as "female" or "male", even when it was loaded as the
				// server's "2".
				entity.setGender(rgGender.getCheckedRadioButtonId() == R.id.rb_complete_female ? "female" : "male");
				entity.setHollyname(etHollyName.getText().toString());
				entity.setMail(etMail.getText().toString());
				entity.setAlipay_account(etAlipay.getText().toString());
				// 与注册相同: 1 约饭, 2 约会, 3 恋爱
				switch (rgPurpose.getCheckedRadioButtonId()) {
				case R.id.rb_complete_appointment:
					entity.setPurpose(2);
					break;
				case R.id.rb_complete_love:
					entity.setPurpose(3);
					break;
				default:
					entity.setPurpose(1);
					break;
				}
				// reRegist answers through handler; the handler field is set during construction,
				// before onCreate runs, so it is not null here.
				Factory.getRegistBizImpl().reRegist(entity, handler);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only arg1 0 is acted on; any other result is ignored and the screen stays open.
			switch (msg.arg1) {
			case 0:
				// 提交成功
				Toast.makeText(CompleteDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(CompleteDetailActivity.this, HomeActivity.class);
				// Without getCurrent in the incoming intent, home opens on page 4, the 我的 page.
				intent.putExtra("getCurrent", getIntent().getIntExtra("getCurrent", 4));
				startActivity(intent);
				// finish keeps this form off the back stack after a successful save.
				finish();
				break;
			default:
				break;
			}
		}
	};
}
