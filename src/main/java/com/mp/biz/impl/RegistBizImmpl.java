/*
 * Registers a user with the HTTP server, then creates a matching account on the XMPP server
 * through Smack. regist hands off to registMethod, which does the work on a new thread with a
 * blocking SyncHttpClient. onKeyRegistMethod does fast registration on the caller's thread. Both
 * build the request from the "myself" preferences, store the returned user in preferences and
 * TApplication, connect if needed and end in registOpenfire. reRegist posts profile changes
 * asynchronously. Outcomes reach callers as Handler messages: arg1 5 with a text obj for
 * registration, and arg1 0 for a successful reRegist.
 */
package com.mp.biz.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.mp.TApplication;
import com.mp.biz.RegistBiz;
import com.mp.entity.UserEntity;
import com.mp.utils.Consts;
import com.mp.utils.JsonParser;
import com.mp.utils.PhoneUtils;
import com.mp.utils.SharePreferenceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.apache.http.Header;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistBizImmpl implements RegistBiz 
{
	/**
	 * Set by regist and read by the registration thread's callbacks when they fire, so a second
	 * regist call before the first finishes redirects both results to the newer handler.
	 */
	Handler mainHandler ;
	@SuppressLint("HandlerLeak")
	@Override
	public void regist(String mobile ,String password, Handler mainHandler) {
		this.mainHandler = mainHandler ;
		// Returns at once; the outcome arrives later as a message on mainHandler.
		registMethod(mobile,password);
	}
	private void registMethod(final String name, final String password) 
	{
		new Thread()
		{
			public void run() 
			{
				// The sync client runs its callbacks on this worker thread, so the XMPP connect
				// and account creation below also stay off the caller's thread.
				SyncHttpClient httpClient = new SyncHttpClient();
				RequestParams params = new RequestParams();
				String ip = SharePreferenceUtils.getString("myself", "ip");
				String gender = SharePreferenceUtils.getString("myself", "gender");
				int age = SharePreferenceUtils.getInt("myself", "age");
				// Joins the two stored values with a comma, so two empty values give "," and are
				// caught by the fallback check below.
				String gps = SharePreferenceUtils.getString("myself", "atitude")+","+SharePreferenceUtils.getString("myself", "longitude") ;
				String province = SharePreferenceUtils.getString("myself", "province");
				int purpose = SharePreferenceUtils.getInt("myself", "purpose") ;
				
				int eat = 0 ;
				int appointment = 0 ;
				int love = 0 ;
			
				params.put("ip_address", ip);
				params.put("age", age);
				// fall back to a default location when no valid position is stored
				if(TextUtils.isEmpty(gps) || gps.equals(",") || gps.equals("4.9E-324,4.9E-324"))
				{
					gps = "22.620300,114.034092" ;
					SharePreferenceUtils.putString("myself", "gps", gps);
				}
				params.put("gps", gps);
				params.put("province", province);
				// The purpose code becomes three 0/1 flags. For example, purpose 2 sends eat 0,
				// appointment 1, love 0, and any value other than 1 to 3 sends all three as 0.
				switch(purpose)
				{
				case 1 :
					eat = 1 ;
					break ;
				case 2 :
					appointment = 1 ;
					break ;
				case 3 :
					love = 1 ;
					break ;
				}
				// Gender is sent as 1 for "male", 2 for "female" and 3 for any other stored text.
				if(gender.equals("male"))
				{
					params.put("gender", 1);
				}
				else if(gender.equals("female"))
				{
					params.put("gender", 2);
				}
				else
				{
					params.put("gender", 3);
				}
				params.put("eat", eat);
				params.put("appointment", appointment);
				params.put("love", love);
				params.put("name", name);
				params.put("password", password);
				params.put("equipmentNo",PhoneUtils.getIMEI());
				params.put("channelNo",TApplication.channel);
			
				httpClient.post(TApplication.address + "/user/register",params,  new JsonHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response)
					{
						super.onSuccess(statusCode, headers, response);
						
						try {
							// getString throws JSONException when statusCode is absent, and the
							// catch below reports that as a failure.
							if (response.getString("statusCode").equals("0000"))
							{
								UserEntity user = JsonParser.parserUserJson(response);
								String name = user.getName() ;
								
								// A "0000" reply whose parsed user has no name is reported with
								// obj "chongfu" rather than the failure text, and nothing is
								// stored or registered on XMPP.
								if ( TextUtils.isEmpty(name))
								{
									Message msg = new Message();
									msg.arg1 = 5;
									msg.obj = "chongfu";
									mainHandler.sendMessage(msg);
								} 
								else 
								{
									TApplication.currentUser = user.getName();
									TApplication.thisLogin = true;
									// 将数据存到sp中
									SharePreferenceUtils.putUser(user,true);
									SharePreferenceUtils.putString("myself", "name", name);
									// Purpose is written to a preferences file named after the
									// user, so each account keeps its own value.
									SharePreferenceUtils.putInt(name,"purpose", purpose);
									SharePreferenceUtils.putBoolean("myself", "haveLogin", true);
									SharePreferenceUtils.putBoolean("myself", "haveRegist", true);

									// createAccount in registOpenfire needs a live connection. A
									// failed connect is reported as "注册失败" and registOpenfire is
									// not called.
									if(!TApplication.connection.isConnected())
									{
										try {
											TApplication.connection.connect();
										} catch (XMPPException e) {
											e.printStackTrace();
											sendFail(mainHandler);
											return;
										}
									}
									// name here is the server's name from the reply, which shadows
									// the name parameter, while password is the one the caller
									// passed in.
									registOpenfire(password,name,mainHandler) ;
									
								}
							}
							else
							{
								// A reply whose statusCode is not "0000", a reply without one and a
								// failed request all reach the handler as "注册失败".
								Message msg = new Message();
								msg.arg1 = 5;
								msg.obj = "注册失败";
								mainHandler.sendMessage(msg);
							}
						} catch (JSONException e) 
						{
							e.printStackTrace();
							sendFail(mainHandler);
						}
				
					
					}
					// Both failure overloads report the same way, covering error replies with a
					// JSON body and those without.
					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable t, JSONObject errorResponse)
					{
						super.onFailure(statusCode, headers, t, errorResponse);
						sendFail(mainHandler);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,String responseString, Throwable t)
					{
						super.onFailure(statusCode, headers, responseString, t);
						sendFail(mainHandler);
					}
				});
		
			
			}
		}.start();
	
	
	}
	
	@Override
	public void reRegist(UserEntity entityF, Handler handler) 
	{
		// The user name is not taken from entityF but from the "name" saved in the "myself"
		// preferences by an earlier registration.
		String gender = entityF.getGender() ;
		String hollyName = entityF.getHollyname() ;
		String mail = entityF.getMail() ;
		SharedPreferences sharedPreferences = TApplication.instance.getSharedPreferences("myself", Context.MODE_PRIVATE);
		String name = sharedPreferences.getString("name", "") ;
		
		int genderI ;
		if(gender.equals("male"))
		{
			genderI = 1 ;
		}
		else if(gender.equals("female"))
		{
			genderI = 2 ;
		}
		else
		{
			genderI = 3 ;
		}
		
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient() ;
		RequestParams requestParams = new RequestParams() ;
		requestParams.put("alipay_account", entityF.getAlipay_account());
		requestParams.put("purpose",entityF.getPurpose());
		
		requestParams.put("gender",genderI);
		requestParams.put("hollyname", hollyName);
		requestParams.put("name", name);
		requestParams.put("mail", mail);
		
		// Async post, so reRegist returns before the reply arrives. Only a "0000" reply sends a
		// message (arg1 0, "提交成功"); other statuses, request failures and JSON errors send none.
		asyncHttpClient.post(TApplication.address + "/user/reregister",requestParams, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) 
			{
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("statusCode").equals("0000"))
					{
						UserEntity user = JsonParser.parserUserJson(response);
						Message msg = new Message();
						msg.arg1 = 0;
						msg.obj = "提交成功";
						TApplication.currentUser = user.getName();
						// 将数据存到sp中
					
						SharePreferenceUtils.putUser(user,true);
						// Purpose goes both to the per-user file and to "myself", keeping the two
						// in step with what the user submitted.
						SharePreferenceUtils.putInt(user.getName(),"purpose",entityF.getPurpose());
						SharePreferenceUtils.putInt("myself","purpose",entityF.getPurpose());
						SharePreferenceUtils.putBoolean("myself", "reRegist", true) ;
						SharePreferenceUtils.putBoolean("myself", "haveLogin", true);
						handler.sendMessage(msg);

					}
					
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			};
		});

	}
	@Override
	public void upLoadPic(String user_id, File file, Handler handler) {

	}
	/**
	 * 在openfire上注册账户
	 */
	public void registOpenfire(final String password,final String name,final Handler handler)
	{
		// createAccount needs a connected connection; both callers connect first and stop with a
		// failure message if that throws.
		AccountManager accountManager = TApplication. connection.getAccountManager();
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("name", name);
		
		try {
			// The XMPP username is the server-side name. Success sends what 5, arg1 5 and obj
			// "成功". On failure arg1 5 and obj "注册失败" are sent.
			accountManager.createAccount(name,password, attributes);
			Message msg = new Message();
			msg.what = 5 ;
			msg.arg1 = 5;
			msg.obj = "成功";
			handler.sendMessage(msg);
		} catch (XMPPException e) 
		{
			e.printStackTrace();
			sendFail(handler);
		}
	}
	/**
	 * 通知调用者注册失败: arg1 5, obj "注册失败", 与服务器拒绝注册时相同
	 */
	private void sendFail(Handler handler)
	{
		Message msg = new Message();
		msg.arg1 = 5;
		msg.obj = "注册失败";
		handler.sendMessage(msg);
	}
	//快速注册
	public void onKeyRegistMethod(final Handler handler) 
	{
		// Blocks the calling thread until the server replies and the callbacks finish. Unlike
		// regist, it sends no name or password, and the server's reply supplies both for the XMPP
		// account.
		System.out.println("进入方法") ;
		SyncHttpClient httpClient = new SyncHttpClient();
		//通过SharePreference获取数据
		String ip = SharePreferenceUtils.getString("myself", "ip");
		String gender = SharePreferenceUtils.getString("myself", "gender");
		int age = SharePreferenceUtils.getInt("myself", "age");
		String gps = SharePreferenceUtils.getString("myself", "atitude")+","+SharePreferenceUtils.getString("myself", "longitude") ;
		String province = SharePreferenceUtils.getString("myself", "province");
		int purpose = SharePreferenceUtils.getInt("myself", "purpose") ;
		
		int eat = 0 ;
		int appointment = 0 ;
		int love = 0 ;
		switch(purpose)
		{
		case 1 :
			eat = 1 ;
			break ;
		case 2 :
			appointment = 1 ;
			break ;
		case 3 :
			love = 1 ;
			break ;
		}
		
		RequestParams params = new RequestParams();
		params.put("ip_address", ip);
		if(gender.equals("male"))
		{
			params.put("gender", 1);
		}
		else if(gender.equals("female"))
		{
			params.put("gender", 2);
		}
		else
		{
			params.put("gender", 3);
		}
		params.put("age", age);
		params.put("gps", gps);
		params.put("province", province);
		params.put("eat", eat);
		params.put("appointment", appointment);
		params.put("love", love);
		params.put("equipmentNo",PhoneUtils.getIMEI());//获取手机唯一标识码
		params.put("channelNo",TApplication.channel);
		//头像
		try
		{
			// The avatar is attached only when the stored name points to an existing regular file;
			// a FileNotFoundException from put is logged and the request goes out without it.
			String imageName = SharePreferenceUtils.getString("myself", "imagePersional");
			File file = new File(Consts.IMAGE_PATH + "/" +imageName);
			if(file.exists() && !file.isDirectory())
			{
				params.put("myfile", file);
			}
		} catch (FileNotFoundException e2)
		{
			
			e2.printStackTrace();
		}
		//发送请求
		System.out.println("参数是"+params) ;
		httpClient.post(TApplication.address + "/user/fastregister",params,  new JsonHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable t, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, t, errorResponse);
				System.out.println(errorResponse) ;
				System.out.println("失败注册") ;
				sendFail(handler);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable t) {
				super.onFailure(statusCode, headers, responseString, t);
				sendFail(handler);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				
				try {
					if (response.getString("statusCode").equals("0000"))
					{
						System.out.println("成功注册") ;
						UserEntity user = JsonParser.parserUserJson(response);
						SharePreferenceUtils.putBoolean("myself", "haveLogin", true);
						SharePreferenceUtils.putBoolean("myself", "haveRegist", true);
						
						SharePreferenceUtils.putString("myself", "name", user.getName());
						SharePreferenceUtils.putUser(user,true);
						TApplication.currentUser = user.getName();
						TApplication.thisLogin = true;
						// Same connect-then-register step as in registMethod: a failed connect
						// sends the failure message and skips registOpenfire.
						if(!TApplication.connection.isConnected())
						{
							try 
							{
								TApplication.connection.connect();
							} catch (XMPPException e){
								e.printStackTrace();
								sendFail(handler);
								return;
							}
						}
						// Uses the password and name generated by the server, not any local input.
						registOpenfire(user.getPassword(), user.getName(),handler) ;
					}
					else
					{
						sendFail(handler);
					}
					
				} catch (JSONException e)
				{
					e.printStackTrace();
					sendFail(handler);
				}
		
			}
			
			// Posts the stored picture with the user's name through the shared TApplication
			// client. The file is added without an existence check, and if put throws, the name is
			// skipped too because it comes after.
			public void upLoadImage(final String name)
			{
				RequestParams params = new RequestParams();
				//获取图片地址
				String imageName = SharePreferenceUtils.getString("myself","imagePersional");
				File file;
				try {
					file = new File(Consts.IMAGE_PATH + "/" +imageName);
					params.put("myfile", file);
					params.put("name",name);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			
				// The reply is handled asynchronously; only a "0000" reply changes anything, and
				// errors are just logged.
				TApplication.asyncHttpClient.post(TApplication.address + "/user/upload", params, new JsonHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) 
					{
						super.onSuccess(statusCode, headers, response);
					
						try {
							if (response.getString("statusCode").equals("0000"))
							{
								Log.i("TAGPersional", "response="+response.toString());
								UserEntity user = JsonParser.parserUserJson(response);
								String bitmapAddress = user.getUser_picture();
								// The picture address is stored in the "bitmapAddress" file under
								// the user's name, where its readers look for it.
								SharePreferenceUtils.putString("bitmapAddress", name,bitmapAddress);
							}
						}
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
					
					}
				});
			}
		});
	}
	
	

}
