/*
 * Buys coins in three steps driven through one Handler. The click asks payBiz for an order, and
 * the ORDER_RESULT message starts payment on a worker thread. After the payment call returns,
 * checkPayResult runs on the main thread and answers with PAY_RESULT. The recharge button stays
 * unclickable from the click until one of those results ends the attempt. The back button and the
 * action bar's back both go through goBack.
 */
package com.mp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.TApplication;
import com.mp.biz.PayBiz;
import com.mp.biz.impl.PayBizImpl;
import com.mp.entity.RechargeOrderEntity;
import com.mp.haoyou.R;
import com.mp.utils.SharePreferenceUtils;

/**
 * 充值金币: 选金额和支付方式, 下单, 支付, 再向服务器查询是否到账.
 * extras: getCurrent (返回首页的页), class / className (从哪个界面来).
 */
public class RechargeActivity extends Activity {
	private TextView tvGold;
	private TextView tvResult;
	private RadioGroup rgMoney;
	private RadioGroup rgWay;
	private Button btRecharge;
	private PayBiz payBiz = new PayBizImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		setViews();
		addListener();
	}

	private void setViews() {
		MyActionBar actionBar = (MyActionBar) findViewById(R.id.recharge_actionBar);
		actionBar.hideActionButton();
		actionBar.hideLoadingProgessBar();
		((TextView) actionBar.findViewById(R.id.tv_title)).setText("充值");
		actionBar.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		tvGold = (TextView) findViewById(R.id.tv_recharge_gold);
		tvResult = (TextView) findViewById(R.id.tv_recharge_result);
		rgMoney = (RadioGroup) findViewById(R.id.rg_recharge_money);
		rgWay = (RadioGroup) findViewById(R.id.rg_recharge_way);
		btRecharge = (Button) findViewById(R.id.bt_recharge);
		showGold();
	}

	private void showGold() {
		if (!TextUtils.isEmpty(TApplication.currentUser)) {
			// Shows the coin count that SharePreferenceUtils.putUser stores in the current user's
			// file; a changed balance appears only after that stored value changes.
			tvGold.setText("当前金币：" + SharePreferenceUtils.getString(TApplication.currentUser, "vitualgold"));
		}
	}

	private void addListener() {
		btRecharge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(TApplication.currentUser)) {
					Toast.makeText(RechargeActivity.this, "您还未登录", Toast.LENGTH_LONG).show();
					return;
				}
				btRecharge.setClickable(false);// 避免多次点击
				tvResult.setText("正在生成订单...");
				String payType = rgWay.getCheckedRadioButtonId() == R.id.rb_recharge_weixin ? PayBizImpl.PAY_TYPE_WEIXIN
						: PayBizImpl.PAY_TYPE_ALI;
				payBiz.getDealOrder(null, "金币充值", getMoney(), payType, handler);
			}
		});
	}

	private int getMoney() {
		switch (rgMoney.getCheckedRadioButtonId()) {
		case R.id.rb_recharge_50:
			return 50;
		case R.id.rb_recharge_100:
			return 100;
		case R.id.rb_recharge_500:
			return 500;
		default:
			// With no other amount checked, 10 is charged.
			return 10;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both result types must carry a RechargeOrderEntity in obj, because the cast happens
			// before arg1 is checked.
			RechargeOrderEntity order = (RechargeOrderEntity) msg.obj;
			switch (msg.arg1) {
			case PayBizImpl.ORDER_RESULT:
				// An order without content_no counts as failed and ends the attempt.
				if (TextUtils.isEmpty(order.getContent_no())) {
					tvResult.setText("订单生成失败，请稍后再试");
					btRecharge.setClickable(true);
					break;
				}
				tvResult.setText("正在支付...");
				// The pay way is read again here, so it follows the radio button checked when the
				// order arrives.
				pay(order, rgWay.getCheckedRadioButtonId() == R.id.rb_recharge_weixin);
				break;
			case PayBizImpl.PAY_RESULT:
				if (order.getContent_states() == PayBizImpl.STATES_PAID) {
					tvResult.setText("充值成功，" + order.getMoney() + "金币已到账");
					showGold();
				} else {
					tvResult.setText("支付未完成，金币未到账");
				}
				// Re-enabled on either outcome so another attempt can be made.
				btRecharge.setClickable(true);
				break;
			default:
				break;
			}
		}
	};

	/** 支付SDK会等待支付完成, 不能在主线程调用; 支付后回到主线程向服务器查询结果 */
	private void pay(final RechargeOrderEntity order, final boolean weixin) {
		new Thread() {
			public void run() {
				if (weixin) {
					payBiz.payByWeixin(order);
				} else {
					payBiz.payByAli(order);
				}
				// checkPayResult is posted to the main thread's queue through handler and reports
				// back through the same handler.
				handler.post(new Runnable() {
					public void run() {
						payBiz.checkPayResult(handler);
					}
				});
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/** 回到来时的界面: 视频界面, 或首页的 getCurrent 页 */
	private void goBack() {
		Intent intent = getIntent();
		Intent back;
		if ("ShowVedioActivity".equals(intent.getStringExtra("class"))) {
			back = new Intent(this, ShowVedioActivity.class);
			// The video screen is rebuilt from ShowVedioActivity's static page and entity.
			back.putExtra("getCurrent", ShowVedioActivity.page);
			back.putExtra("vedioInfo", ShowVedioActivity.entity);
		} else {
			back = new Intent(this, HomeActivity.class);
			// Without getCurrent, HomeActivity falls back to its own static currentPage.
			if (intent.hasExtra("getCurrent")) {
				back.putExtra("getCurrent", intent.getIntExtra("getCurrent", 0));
			}
		}
		startActivity(back);
		// finish keeps the recharge screen off the back stack.
		finish();
	}
}
