package com.mp.biz;

import android.content.Context;

import com.mp.biz.impl.LoginBizImpl;
import com.mp.biz.impl.PersionalUserImpl;
import com.mp.biz.impl.ReceiveMessageBizImpl;
import com.mp.biz.impl.RegistBizImmpl;

/**
 * ClassName: Factory <br/>
 * Function: 返回实例的工程类. <br/>
 * 
 */
public class Factory {

	/**
	 * 
	 * getLoginBiz:获得登录接口实例. <br/>
	 * 
	 * @return 返回 LoginBizImpl 实例
	 */
	public static LoginBizImpl getLoginBiz() {
		// Every getter returns a new instance, and nothing is shared or cached.
		return new LoginBizImpl();
	}

	/**
	 * 
	 * getReBizImmpl:获取注册业务Immpl实例. <br/>
	 * 
	 * @return 返回 RegistBizImmpl 实例
	 */
	public static RegistBizImmpl getReBizImmpl() {
		return new RegistBizImmpl();
	}

	/**
	 * 
	 * getPersionalUserImpl:获取 PersionalUser实例. <br/>
	 * 
	 * @return PersionalUser实例
	 */
	public static PersionalUserImpl getPersionalUserImpl() {

		return new PersionalUserImpl();
	}

	/**
	 * 获取注册业务实例.
	 * 
	 * @return 返回 RegistBizImmpl 实例
	 */
	public static RegistBizImmpl getRegistBizImpl() {
		// This returns the same type as getReBizImmpl.
		return new RegistBizImmpl();
	}
	
	/**
	 * 获取接收消息业务实例.
	 * 
	 * @param context
	 * @return 返回 ReceiveMessageBizImpl 实例
	 */
	public static ReceiveMessageBizImpl getreceiveMessageBizImpl(Context context){
		return new ReceiveMessageBizImpl(context);
	}

	/**
	 * This is not static, so it needs a Factory object. newInstance needs an accessible
	 * no-argument constructor.
	 */
	public <T> T getInstance(Class<T> claz) throws InstantiationException,
			IllegalAccessException {
		return claz.newInstance();
	}
}
