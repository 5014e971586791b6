/*
 * Keeps the latest order in one field shared by all calls. getDealOrder posts the user, amount and
 * pay type and stores the parsed order before handing it over, and checkPayResult queries that
 * stored order by its number. If the server marks it paid, the user's gold is fetched and saved
 * before the result is sent; otherwise the result goes out at once. payByAli and payByWeixin both
 * pass the order number and the notify address to the pay SDK.
 */
package com.mp.biz.impl;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mp.TApplication;
import com.mp.biz.PayBiz;
import com.mp.entity.RechargeOrderEntity;
import com.mp.entity.UserEntity;
import com.mp.utils.JsonParser;
import com.mp.utils.SharePreferenceUtils;
import com.pay.sdk.PaySdk;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 充值: 订单由服务器生成, 支付交给支付SDK, 是否到账以服务器上的订单状态为准.
 * 结果发给 handler: arg1 ORDER_RESULT 带订单, arg1 PAY_RESULT 带查询后的订单.
 */
public class PayBizImpl implements PayBiz {
	public static final int ORDER_RESULT = 1;
	public static final int PAY_RESULT = 2;
	/** 订单状态: 已支付 (1 为未支付) */
	public static final int STATES_PAID = 2;
	public static final String PAY_TYPE_ALI = "ali";
	public static final String PAY_TYPE_WEIXIN = "weixin";

	/** 最近一次的订单, checkPayResult 查询它 */
	private RechargeOrderEntity order;

	/**
	 * 订单号和标题由服务器生成; detail 为支付方式 (PAY_TYPE_ALI / PAY_TYPE_WEIXIN).
	 */
	@Override
	public void getDealOrder(String dealOrderid, String subject, int price, String detail, final Handler gtqHandler) {
		RequestParams params = new RequestParams();
		params.put("name", TApplication.currentUser);
		params.put("money", price);
		params.put("pay_type", detail);
		TApplication.asyncHttpClient.post(TApplication.address + "/order/getdealorder", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The field is set before the message goes out, so checkPayResult must only be
				// called after this reply has arrived; until then order is null.
				order = JsonParser.parserDealOrder(response);
				Message msg = new Message();
				msg.arg1 = ORDER_RESULT;
				msg.obj = order;
				gtqHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public void checkPayResult(final Handler checkResultHandler) {
		RequestParams params = new RequestParams();
		params.put("content_no", order.getContent_no());
		TApplication.asyncHttpClient.post(TApplication.address + "/order/checkorder", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The reply replaces the stored order, so the handler gets the state the server
				// last reported.
				order = JsonParser.parserDealOrder(response);
				// Any other state, such as 1 for unpaid, skips the gold refresh and reports at
				// once.
				if (order.getContent_states() == STATES_PAID) {
					refreshGold(checkResultHandler);
				} else {
					sendPayResult(checkResultHandler);
				}
			}
		});
	}

	/** 已支付: 从服务器取回新的金币数存起来, 再通知 */
	private void refreshGold(final Handler handler) {
		RequestParams params = new RequestParams();
		params.put("name", TApplication.currentUser);
		TApplication.asyncHttpClient.post(TApplication.address + "/user/userSearchNoPassworld", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				UserEntity user = JsonParser.parserUserJson(response);
				// The new balance is saved under the current user's own preference name with the
				// key "vitualgold" before the result is sent.
				SharePreferenceUtils.putString(TApplication.currentUser, "vitualgold", user.getVitual_gold());
				sendPayResult(handler);
			}
		});
	}

	private void sendPayResult(Handler handler) {
		Message msg = new Message();
		msg.arg1 = PAY_RESULT;
		// The object referenced now is sent; a later query that replaces the field does not change
		// the one already sent.
		msg.obj = order;
		handler.sendMessage(msg);
	}

	@Override
	public void payByAli(RechargeOrderEntity o) {
		pay(o);
	}

	@Override
	public void payByWeixin(RechargeOrderEntity o) {
		pay(o);
	}

	/** 交给支付SDK; 支付完成时SDK方会通知服务器 /order/notify */
	private void pay(RechargeOrderEntity o) {
		// The returned boolean is only logged; whether the money arrived is read later through
		// checkPayResult.
		boolean paid = PaySdk.pay(o.getContent_no(), TApplication.address + "/order/notify");
		Log.i("PayBizImpl", "order " + o.getContent_no() + " paid=" + paid);
	}
}
