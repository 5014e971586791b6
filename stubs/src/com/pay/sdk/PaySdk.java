/*
 * Stand-in for the payment (billing) SDK behind PayBiz (Alipay / WeChat Pay), which can't be had
 * here. It never takes money: every payment answers unpaid. Only a test's own call to
 * setPaidForTest(true) makes it answer paid; then, as the provider's server-to-server notice
 * would, it posts the order number (content_no) to the notify URL it was given.
 */
package com.pay.sdk;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PaySdk {
	private static volatile boolean paidForTest = false;

	/** For tests only: makes the following payments answer paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/**
	 * Hands an order to the provider (Alipay or WeChat alike) and blocks until it answers.
	 * Answers true when paid; the provider's notice then has reached notifyUrl.
	 */
	public static boolean pay(String orderNo, String notifyUrl) {
		if (!paidForTest) {
			return false;
		}
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(notifyUrl).openConnection();
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = http.getOutputStream();
			out.write(("content_no=" + URLEncoder.encode(orderNo, "UTF-8")).getBytes("UTF-8"));
			out.close();
			InputStream in = http.getInputStream();
			while (in.read() != -1) {
			}
			in.close();
			return http.getResponseCode() == 200;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
