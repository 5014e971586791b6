package com.mp.biz;

/**
 * ClassName: ReceiveMessageBiz <br/>
 * Function: 处理接收的消息. <br/>
 * 
 */


public interface ReceiveMessageBiz {

	/**
	 * 处理接受消息
	 */
	public void receiverRealMessage();
}
