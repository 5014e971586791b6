package com.mp.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	private static final Pattern IP = Pattern
			.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");

	/**
	 * 从网页文本中取出第一个 IP 地址, 没有时为 ""
	 */
	public static String getIP(String html) {
		Matcher matcher = IP.matcher(html);
		if (matcher.find()) {
			return matcher.group();
		}
		return "";
	}
}
