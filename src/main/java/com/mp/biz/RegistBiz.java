package com.mp.biz;

import android.os.Handler;

import com.mp.entity.UserEntity;

import java.io.File;

/**
 * ClassName: RegistBiz <br/>
 * Function: 注册的业务处理方法. <br/>
 * 
 */
public interface RegistBiz {
	/**
	 * 
	 * regist:注册. <br/>
	 * 
	 * @param userName
	 *            用户名
	 * @param mPwd
	 *            密码
	 * @param rgHandler
	 *            注册handler
	 * @return void
	 */
	public void regist(String userName, String mPwd,Handler rgHandler);

	/**
	 * 
	 * upLoadPic:上传头像. <br/>
	 * 
	 * @param userName
	 *            用户名
	 * @param picture
	 *            图片
	 * @param reHandler
	 *            处理器
	 * @return void
	 */
	public void upLoadPic(String userName, File picture,
			Handler reHandler);

	/**
	 * 
	 * reRegist:重新注册 因为如果之前用户注册失败 再次注册不给同一用户名注册 .
	 * 
	 * @param mUser
	 *            用户
	 * @param rgHandler
	 *            注册handler
	 * @return void
	 */
	public void reRegist(UserEntity mUser, Handler rgHandler);

}
