package com.mp.biz;

import com.mp.entity.UserEntity;
import com.mp.entity.VirtuaWealth;

/**
 * ClassName: PersionalUserBiz <br/>
 * Function: 个人中心的业务接口定义处理方法. <br/>
 * 
 */
public interface PersionalUserBiz {
	
	/**
	 * 充值功能.
	 * @param amount 充值金额的字符串  以元为单位
	 */
	public UserEntity recharge(String name, String amount);

	/**
	 * 退出登录.
	 * 
	 * @param userName
	 * @param pwd
	 */
	public void loginout(String userName, String pwd);

	/**
	 * 获取用户.
	 * 
	 * @param name
	 * @return
	 */
	public UserEntity getUser(String name);
	/**
	 * 
	 * @param children    子孩子用户名 以逗号分割
	 * @return
	 */
	public UserEntity getOtherUser(String children);

	/**
	 * 
	 * @param wealth 虚拟财富实体
	 * @param resName 接受者
	 * @return
	 */
	public UserEntity useWealth(String account,VirtuaWealth wealth, String resName);
	
	/**
	 * @param name 用户名
	 * @param newPaw 新密码
	 * @return
	 */
	public UserEntity updatepassword(String name, String newPaw);
	
	/**
	 * 获取当前用户
	 * @return
	 */
	public UserEntity getMyself();

}
