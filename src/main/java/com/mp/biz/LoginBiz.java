package com.mp.biz;

import com.mp.entity.UserEntity;

/**
 * ClassName: LoginBiz <br/>
 * Function: 登陆业务处理接口. <br/>
 * 
 */
public interface LoginBiz {

	/**
	 * 登录.
	 * 
	 * @param u
	 * @param caller
	 */
	void login(UserEntity u, String caller);


}
