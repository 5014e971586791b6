package com.mp.biz;

import com.mp.entity.Gift;

import java.util.ArrayList;

/**
 * ClassName: GiftBiz <br/>
 * Function: 礼物的业务方法层. <br/>
 * 
 */
public interface GiftBiz {

	/**
	 * 
	 * getAllGift:从平台获取全部礼物. <br/>
	 * 
	 * @return 礼物列表
	 */
	public ArrayList<Gift> getAllGift();

}
