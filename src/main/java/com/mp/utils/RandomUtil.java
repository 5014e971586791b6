/*
 * Returns one of six fixed greetings, cycling by index; index 7 gives the second.
 */
package com.mp.utils;

public class RandomUtil {
	private static final String[] BODYS = { "你好，很高兴认识你！", "嗨，在吗？",
			"你好呀，可以交个朋友吗？", "看了你的资料，想认识一下你", "最近在忙什么呢？",
			"附近的朋友，一起聊聊吧" };

	/**
	 * 打招呼的话, 按下标循环取
	 */
	public static String getRandomBody(int index) {
		return BODYS[index % BODYS.length];
	}
}
