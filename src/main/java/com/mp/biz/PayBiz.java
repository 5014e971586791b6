package com.mp.biz;

import android.os.Handler;

import com.mp.entity.RechargeOrderEntity;

/**
 * ClassName: PayBiz <br/>
 * Function: 支付业务接口. <br/>
 * 
 */
public interface PayBiz {
	/**
	 * 
	 * getDealOrder:获得支付宝交易订单字符串. <br/>
	 * 
	 * @param dealOrderid
	 *            交易订单号
	 * @param subject
	 *            标题
	 * @param price
	 *            金额
	 * @param detail
	 *            详情
	 * @param gtqHandler
	 * @return void
	 */
	public void getDealOrder(String dealOrderid, String subject, int price,
			String detail, Handler gtqHandler);
	
	/**
	 * 
	 * checkPayResult:检查支付结果. <br/>
	 * 
	 * @param checkResultHandler
	 *            检查结果处理器
	 * @return void
	 */
	public void checkPayResult(Handler checkResultHandler);

	/**
	 * 
	 * payByAli:通过阿里支付. <br/>
	 * 
	 * @param o
	 *            订单
	 * @return void
	 */
	public void payByAli(RechargeOrderEntity o);

	/**
	 * 
	 * payByWeixin:通过微信支付. <br/>
	 * 
	 * @param o
	 *            要支付的订单
	 * @return void
	 */
	public void payByWeixin(RechargeOrderEntity o);

}
