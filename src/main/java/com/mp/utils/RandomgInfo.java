/*
 * Builds random strings from 36 lowercase letters and digits, and draws a purpose code from 1 to
 * 3.
 */
package com.mp.utils;

import java.util.Random;

public class RandomgInfo {
	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
	private static Random random = new Random();

	/**
	 * 指定长度的随机字母数字串
	 */
	public static String getRandomgInfo(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * 随机目的: 1 吃饭, 2 约会, 3 恋爱
	 */
	public static int getRandomPurpose() {
		// nextInt(3) gives 0 to 2, so the result is 1, 2 or 3.
		return random.nextInt(3) + 1;
	}
}
