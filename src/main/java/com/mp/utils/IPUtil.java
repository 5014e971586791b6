/*
 * Looks up the device's public IP address and its province and city through two asynchronous HTTP
 * requests, saving the results in shared preferences under "myself". Both methods return at once;
 * values are stored only when the callbacks run later. Failed requests are ignored, so earlier
 * stored values stay in place.
 */
package com.mp.utils;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mp.TApplication;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class IPUtil {
	/**
	 * Holds the last decoded and parsed address; overwritten on each successful lookup.
	 */
	static String IP = null;
	public static void getLocalIpAddress() {
		// 获取ip
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://city.ip138.com/ip2city.asp",new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,Header[] headers, byte[] responseBody) {
								try {
									// The response bytes are decoded as GB2312 before
									// StringUtil.getIP extracts the address.
									IP = new String(responseBody, "gb2312");
									IP= StringUtil.getIP(IP);
									SharePreferenceUtils.putString("myself", "ip", IP);

								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								// If decoding failed, this logs the previous value of IP.
								Log.i("TAG", IP);

							}

							@Override
							public void onFailure(int statusCode,Header[] headers, byte[] responseBody, Throwable error) {

							}
						});
	}
	
	public static void getProvince(){
		//获取省市
		TApplication.asyncHttpClient.post("http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=js", new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// The reply is expected as a script assignment, e.g. "var r = {...};": the text
				// after the first "=" is trimmed and cut at the first ";" to leave the JSON
				// object. A reply without "=" stores nothing.
				String[] parts = responseString.split("=");
				if (parts.length < 2) {
					return;
				}
				String[] pro =parts[1].trim().split(";");
				
				try {
					JSONObject jsonObject = new JSONObject(pro[0]);
					// Both keys are read before anything is stored, so a reply missing either key
					// stores neither.
					String province = jsonObject.getString("province");
					String city = jsonObject.getString("city");
					SharePreferenceUtils.putString("myself", "province", province);
					SharePreferenceUtils.putString("myself", "city", city);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
			}
		});
	}
}
