/*
 * Turns server JSON replies into the app's entity objects and lists. The hand-written parsers
 * expect a statusCode of "0000" with the records in addDatas.resultlist; any other code, or a
 * JSONException, leaves the returned entity blank or the list empty or holding only the items read
 * before the failure. They copy known keys field by field with empty-string or numeric defaults,
 * while parseJson, parserMXSSJson and parserVedioComment hand the mapping to JSONhelper.
 * parserMMJson and parseTextJson take two replies joined in one string and link their records by
 * user id or by a reflective getter.
 */
package com.mp.utils;

import com.mp.TApplication;
import com.mp.entity.AddDatas;
import com.mp.entity.LifePhotoEntity;
import com.mp.entity.MMEntity;
import com.mp.entity.Message;
import com.mp.entity.RechargeOrderEntity;
import com.mp.entity.ShiPinEntity;
import com.mp.entity.TopicEntity;
import com.mp.entity.UserEntity;
import com.mp.entity.VedioComment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class JsonParser {
	// Formats with no fraction digits using DecimalFormat's default HALF_EVEN rounding, so 12.5
	// becomes "12", 13.5 becomes "14" and 7.0 becomes "7".
	static DecimalFormat df = new DecimalFormat("0");
	/**
	 * 解析用户信息
	 * @param jsonObject
	 */
	public static UserEntity parserUserJson(JSONObject jsonObject){
		// Returned even on failure, so a caller gets a UserEntity with unset fields rather than
		// null when statusCode isn't "0000" or parsing throws.
		UserEntity userEntity=new UserEntity();
		
		try {
			String sucessOrfail=jsonObject.getString("statusCode");
			if(sucessOrfail.equals("0000")){
				JSONObject datas=jsonObject.getJSONObject("addDatas");
				JSONArray array=datas.getJSONArray("resultlist");
				// Only the first record is read; an empty resultlist throws JSONException, which
				// is caught below and leaves the entity blank.
				JSONObject jsonSubObject=array.getJSONObject(0);
				// Each field checks has() first, so an absent key gives "" instead of throwing; if
				// a later field throws, the fields after it stay unset.
				userEntity.setUser_id(jsonSubObject.has("user_id")&&jsonSubObject.getString("user_id")!=null?jsonSubObject.getString("user_id"):"");
				userEntity.setName(jsonSubObject.has("name")&&jsonSubObject.getString("name")!=null?jsonSubObject.getString("name"):"");
				userEntity.setPassword(jsonSubObject.has("password")&&jsonSubObject.getString("password")!=null?jsonSubObject.getString("password"):"");
				userEntity.setHollyname(jsonSubObject.has("hollyname")&&jsonSubObject.getString("hollyname")!=null?jsonSubObject.getString("hollyname"):"");//呼伦呼伦名称
				userEntity.setLevel(jsonSubObject.has("level")&&jsonSubObject.getString("level")!=null?jsonSubObject.getString("level"):"");
				userEntity.setGender(jsonSubObject.has("gender")&&jsonSubObject.getString("gender")!=null?jsonSubObject.getString("gender"):"");
				userEntity.setIdentity(jsonSubObject.has("identity")&&jsonSubObject.getString("identity")!=null?jsonSubObject.getString("identity"):"");//身份
				userEntity.setIncome(jsonSubObject.has("income")&&jsonSubObject.getString("income")!=null?jsonSubObject.getString("income"):"");//收入
				userEntity.setFans(jsonSubObject.has("fans")&&jsonSubObject.getString("fans")!=null?jsonSubObject.getString("fans"):"");
				userEntity.setFamily(jsonSubObject.has("family_id")&&jsonSubObject.getString("family_id")!=null?jsonSubObject.getString("family_id"):"");//属于哪个家族
				userEntity.setUser_account(jsonSubObject.has("user_accout")&&jsonSubObject.getString("user_accout")!=null?jsonSubObject.getString("user_accout"):"");
				userEntity.setAlipay_account(jsonSubObject.has("alipay_account")&&jsonSubObject.getString("alipay_account")!=null?jsonSubObject.getString("alipay_account"):"");
				userEntity.setWeixinpay_account(jsonSubObject.has("weixinpay_account")&&jsonSubObject.getString("weixinpay_account")!=null?jsonSubObject.getString("weixinpay_account"):"");
				userEntity.setUser_picture(jsonSubObject.has("user_picture")&&jsonSubObject.getString("user_picture")!=null?jsonSubObject.getString("user_picture"):"");
				userEntity.setIp_address(jsonSubObject.has("ip_address")&&jsonSubObject.getString("ip_address")!=null?jsonSubObject.getString("ip_address"):"");
				// virtual_gold is read as a number and formatted through df, so 100.6 is stored as
				// "101"; a non-numeric value throws JSONException and the remaining fields stay
				// unset.
				userEntity.setVitual_gold(jsonSubObject.has("virtual_gold")&&jsonSubObject.getString("virtual_gold")!=null?df.format(jsonSubObject.getDouble("virtual_gold")):"");
				userEntity.setDate_time(jsonSubObject.has("date_time")&&jsonSubObject.getString("date_time")!=null?jsonSubObject.getString("date_time"):"");
				userEntity.setMail(jsonSubObject.has("mail")&&jsonSubObject.getString("mail")!=null?jsonSubObject.getString("mail"):"");
				// purpose is the one int field, defaulting to 0; a value that can't be read as an
				// int throws like virtual_gold.
				userEntity.setPurpose(jsonSubObject.has("purpose")?jsonSubObject.getInt("purpose"):0);
				
				
			// After a successful parse the picture, id and hollyname are handed to
			// SharePreferenceUtils.putString, each with the user's name as the second argument.
			SharePreferenceUtils.putString("bitmapAddress", userEntity.getName(),
						userEntity.getUser_picture());
				SharePreferenceUtils.putString("userid", userEntity.getName(),
						userEntity.getUser_id());
				SharePreferenceUtils.putString("hollyName", userEntity.getName(),
						userEntity.getHollyname());
				
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userEntity;
	}
	
	
	
	
	// Reads the first resultlist record into a RechargeOrderEntity under the same envelope rules
	// as parserUserJson; content_states defaults to 1, pay_money to the string "0", and the other
	// fields to "".
	public static RechargeOrderEntity parserDealOrder(JSONObject jsonObject){
		RechargeOrderEntity orderEntity=new RechargeOrderEntity();
		
		try {
			String sucessOrfail=jsonObject.getString("statusCode");
			if(sucessOrfail.equals("0000")){
				JSONObject datas=jsonObject.getJSONObject("addDatas");
				JSONArray array=datas.getJSONArray("resultlist");
				// An empty resultlist throws here and returns a blank order.
				JSONObject jsonSubObject=array.getJSONObject(0);
				orderEntity.setUser_id(jsonSubObject.has("user_id")&&jsonSubObject.getString("user_id")!=null?jsonSubObject.getString("user_id"):"");
				orderEntity.setUser_name(jsonSubObject.has("user_name")&&jsonSubObject.getString("user_name")!=null?jsonSubObject.getString("user_name"):"");
				orderEntity.setContent_no(jsonSubObject.has("content_no")&&jsonSubObject.getString("content_no")!=null?jsonSubObject.getString("content_no"):"");
				orderEntity.setContent_name(jsonSubObject.has("content_name")&&jsonSubObject.getString("content_name")!=null?jsonSubObject.getString("content_name"):"");
				orderEntity.setContent_states(jsonSubObject.has("content_states")?jsonSubObject.getInt("content_states"):1);
				// pay_money is read as text, so a numeric 12.5 is stored as "12.5".
				orderEntity.setMoney(jsonSubObject.has("pay_money")?jsonSubObject.getString("pay_money"):"0");
				orderEntity.setCreate_time(jsonSubObject.has("create_time")&&jsonSubObject.getString("create_time")!=null?jsonSubObject.getString("create_time"):"");
				orderEntity.setPayment_time(jsonSubObject.has("payment_time")&&jsonSubObject.getString("payment_time")!=null?jsonSubObject.getString("payment_time"):"");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderEntity;
	}
	
	
	
	
	/**
	 * 解析用户信息
	 * @param jsonObject
	 */
	public static ArrayList<UserEntity> parserUsersJson(JSONObject jsonObject){
		// Same field mapping as parserUserJson, applied to every record; the list keeps server
		// order and, if one record throws, holds only the records before it.
		ArrayList<UserEntity> userEntities=new ArrayList<UserEntity>();
		
		try {
			String sucessOrfail=jsonObject.getString("statusCode");
			if(sucessOrfail.equals("0000")){
				JSONObject datas=jsonObject.getJSONObject("addDatas");
				JSONArray array=datas.getJSONArray("resultlist");
				for(int i=0;i<array.length();i++){
					UserEntity userEntity=new UserEntity();
					JSONObject jsonSubObject=array.getJSONObject(i);
					userEntity.setUser_id(jsonSubObject.has("user_id")&&jsonSubObject.getString("user_id")!=null?jsonSubObject.getString("user_id"):"");
					userEntity.setName(jsonSubObject.has("name")&&jsonSubObject.getString("name")!=null?jsonSubObject.getString("name"):"");
					userEntity.setPassword(jsonSubObject.has("password")&&jsonSubObject.getString("password")!=null?jsonSubObject.getString("password"):"");
					userEntity.setHollyname(jsonSubObject.has("hollyname")&&jsonSubObject.getString("hollyname")!=null?jsonSubObject.getString("hollyname"):"");//呼伦呼伦名称
					userEntity.setLevel(jsonSubObject.has("level")&&jsonSubObject.getString("level")!=null?jsonSubObject.getString("level"):"");
					userEntity.setGender(jsonSubObject.has("gender")&&jsonSubObject.getString("gender")!=null?jsonSubObject.getString("gender"):"");
					userEntity.setIdentity(jsonSubObject.has("identity")&&jsonSubObject.getString("identity")!=null?jsonSubObject.getString("identity"):"");//身份
					userEntity.setIncome(jsonSubObject.has("income")&&jsonSubObject.getString("income")!=null?jsonSubObject.getString("income"):"");//收入
					userEntity.setFans(jsonSubObject.has("fans")&&jsonSubObject.getString("fans")!=null?jsonSubObject.getString("fans"):"");
					userEntity.setFamily(jsonSubObject.has("family_id")&&jsonSubObject.getString("family_id")!=null?jsonSubObject.getString("family_id"):"");//属于哪个家族
					userEntity.setUser_account(jsonSubObject.has("user_accout")&&jsonSubObject.getString("user_accout")!=null?jsonSubObject.getString("user_accout"):"");
					userEntity.setAlipay_account(jsonSubObject.has("alipay_account")&&jsonSubObject.getString("alipay_account")!=null?jsonSubObject.getString("alipay_account"):"");
					userEntity.setWeixinpay_account(jsonSubObject.has("weixinpay_account")&&jsonSubObject.getString("weixinpay_account")!=null?jsonSubObject.getString("weixinpay_account"):"");
					userEntity.setUser_picture(jsonSubObject.has("user_picture")&&jsonSubObject.getString("user_picture")!=null?jsonSubObject.getString("user_picture"):"");
					userEntity.setIp_address(jsonSubObject.has("ip_address")&&jsonSubObject.getString("ip_address")!=null?jsonSubObject.getString("ip_address"):"");
					userEntity.setVitual_gold(jsonSubObject.has("virtual_gold")&&jsonSubObject.getString("virtual_gold")!=null?df.format(jsonSubObject.getDouble("virtual_gold")):"");
					userEntity.setDate_time(jsonSubObject.has("date_time")&&jsonSubObject.getString("date_time")!=null?jsonSubObject.getString("date_time"):"");
					userEntity.setMail(jsonSubObject.has("mail")&&jsonSubObject.getString("mail")!=null?jsonSubObject.getString("mail"):"");
					userEntity.setPurpose(jsonSubObject.has("purpose")?jsonSubObject.getInt("purpose"):0);
					// Every parsed user triggers the three SharePreferenceUtils.putString calls
					// with that user's name, so parserMMJson's call causes these writes too.
					SharePreferenceUtils.putString("bitmapAddress", userEntity.getName(),
							userEntity.getUser_picture());
					SharePreferenceUtils.putString("userid", userEntity.getName(),
							userEntity.getUser_id());
					SharePreferenceUtils.putString("hollyName", userEntity.getName(),
							userEntity.getHollyname());
		
					userEntities.add(userEntity);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userEntities;
	}
	
	
	/**
	 * 解析用户的相册信息
	 * @param jsonObject
	 */
	public static ArrayList<LifePhotoEntity> parserPhotoJson(JSONObject jsonObject){
		// Each record becomes a LifePhotoEntity with four string fields defaulting to "".
		ArrayList<LifePhotoEntity> photoEntities=new ArrayList<LifePhotoEntity>();
		
		try {
			String sucessOrfail=jsonObject.getString("statusCode");
			if(sucessOrfail.equals("0000")){
				JSONObject datas=jsonObject.getJSONObject("addDatas");
				JSONArray array=datas.getJSONArray("resultlist");
				for(int i=0;i<array.length();i++){
					LifePhotoEntity lEntity=new LifePhotoEntity();
					JSONObject jsonSubObject=array.getJSONObject(i);
					lEntity.setNearbylife_id(jsonSubObject.has("nearbylife_id")&&jsonSubObject.getString("nearbylife_id")!=null?jsonSubObject.getString("nearbylife_id"):"");
					lEntity.setUser_id(jsonSubObject.has("user_id")&&jsonSubObject.getString("user_id")!=null?jsonSubObject.getString("user_id"):"");
					lEntity.setPicture(jsonSubObject.has("picture")&&jsonSubObject.getString("picture")!=null?jsonSubObject.getString("picture"):"");
					lEntity.setDate_time(jsonSubObject.has("date_time")&&jsonSubObject.getString("date_time")!=null?jsonSubObject.getString("date_time"):"");
		
					photoEntities.add(lEntity);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return photoEntities;
	}
	

	/***
	 * 解析妙妙信息,有两个数据, 以"######"分隔
	 * 1  找用户信息的
	 * 2  MM信息
	 */
	public static ArrayList<MMEntity> parserMMJson(String text) {
		// pieces[0] is the MM reply and pieces[1] the user reply; text without the separator makes
		// pieces[1] out of range, which the catch of Exception turns into an empty list.
		String[] pieces=text.split("######");
		ArrayList<MMEntity> mmEntities = new ArrayList<MMEntity>();
		try {
			// Users are parsed first so each MM record can be joined to its user by user_id.
			ArrayList<UserEntity> userEntities=parserUsersJson(new JSONObject(pieces[1]));
			JSONObject jsonObject = new JSONObject(pieces[0]);
			String result = jsonObject.getString("statusCode");

			if (result.equals("0000")) {

				JSONObject jsonObject_datas = jsonObject
						.getJSONObject("addDatas");
				JSONArray jsonArray_timeline = jsonObject_datas
						.getJSONArray("resultlist");
				// One MMEntity is produced per MM record, in server order, whether or not a
				// matching user exists.
				for (int i = 0; i < jsonArray_timeline.length(); i++) {
					MMEntity mmEntity=new MMEntity();
					JSONObject jsonObject_item = jsonArray_timeline
							.getJSONObject(i);
					mmEntity.setProvince(jsonObject_item.has("province")&&jsonObject_item.getString("province")!=null?jsonObject_item.getString("province"):"");
					mmEntity.setAge(jsonObject_item.has("age")&&jsonObject_item.getString("age")!=null?jsonObject_item.getString("age"):"");
					// userId is read whether or not the item carries "gps".
					String userId=jsonObject_item.getString("user_id");
					//计算距离
					if(jsonObject_item.has("gps")){
					// gps holds "lat,lon"; e.g. "30.5,114.3" gives latitude 30.5 and longitude
					// 114.3, and Tools.getDistance measures from TApplication.atitude and
					// longtitude. A malformed value throws and ends the whole parse with the items
					// read so far.
					String latlonPoint=jsonObject_item.getString("gps");
					String[] latlon=latlonPoint.split(",");
					double distance=Tools.getDistance(TApplication.atitude,TApplication.longtitude,Double.parseDouble(latlon[0]),Double.parseDouble(latlon[1]));
					mmEntity.setDistance(distance);
					}
					// The scan doesn't stop at a match, so if two users share the id the later
					// one's fields win; with no match the entity keeps only province, age and
					// distance, and no user_id.
					for(UserEntity userEntity:userEntities){
						String userId1=userEntity.getUser_id();
					
						if(userId.equals(userId1)){
							mmEntity.setBitMapAddress(userEntity.getUser_picture());
							mmEntity.setName(userEntity.getName());
							mmEntity.setUser_id(userId);
							mmEntity.setHollyName(userEntity.getHollyname());
							mmEntity.setVirtualGold(userEntity.getVitual_gold());
							mmEntity.setGender(userEntity.getGender());
							mmEntity.setPurpose(userEntity.getPurpose());
						}
					}

					mmEntities.add(mmEntity);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mmEntities;
	}
	
	/**
	 * 解析现实消息中的数据
	 * @param jsonObject
	 */
	public static ArrayList<Message> parseRealMessage(JSONObject jsonObject){
		
		// Messages map mmname to from, usersname to to, chat to body, mmhollyname and mmphonto to
		// the sender's name and picture, and datetime to a long time defaulting to 0.
		ArrayList<Message> xianshiMessages = new ArrayList<Message>();
		try {

			String result = jsonObject.getString("statusCode");

			if (result.equals("0000")) {

				JSONObject jsonObject_datas = jsonObject
						.getJSONObject("addDatas");
				JSONArray jsonArray_timeline = jsonObject_datas
						.getJSONArray("resultlist");
				for (int i = 0; i < jsonArray_timeline.length(); i++) {
					Message message=new Message();
					JSONObject jsonObject_item = jsonArray_timeline
							.getJSONObject(i);
					message.setFrom(jsonObject_item.has("mmname")&&jsonObject_item.getString("mmname")!=null?jsonObject_item.getString("mmname"):"");
					message.setTo(jsonObject_item.has("usersname")&&jsonObject_item.getString("usersname")!=null?jsonObject_item.getString("usersname"):"");
					message.setBody(jsonObject_item.has("chat")&&jsonObject_item.getString("chat")!=null?jsonObject_item.getString("chat"):"");
					message.setFromHollyName(jsonObject_item.has("mmhollyname")&&jsonObject_item.getString("mmhollyname")!=null?jsonObject_item.getString("mmhollyname"):"");
					message.setbitMapAddress(jsonObject_item.has("mmphonto")&&jsonObject_item.getString("mmphonto")!=null?jsonObject_item.getString("mmphonto"):"");
					message.setTime(jsonObject_item.has("datetime")?jsonObject_item.getLong("datetime"):0);
					xianshiMessages.add(message);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return xianshiMessages;
	}
	
/****
 * 小视频解析视频信息
 * @param jsonObject
 */
	public static ArrayList<ShiPinEntity> parserVedioAddress(
			JSONObject jsonObject) {
		// Each record becomes a ShiPinEntity; every field, status included, is kept as a string
		// defaulting to "".
		ArrayList<ShiPinEntity> shiPinEntities = new ArrayList<ShiPinEntity>();
		try {
			String result = jsonObject.getString("statusCode");

			if (result.equals("0000")) {
				
				JSONObject jsonObject_datas = jsonObject
						.getJSONObject("addDatas");
				JSONArray jsonArray_timeline = jsonObject_datas
						.getJSONArray("resultlist");
				for (int i = 0; i < jsonArray_timeline.length(); i++) {
					ShiPinEntity shiPinEntity=new ShiPinEntity();
					JSONObject jsonObject_item = jsonArray_timeline
							.getJSONObject(i);
					shiPinEntity.setPicAddress(jsonObject_item.has("img_url")&&jsonObject_item.getString("img_url")!=null?jsonObject_item.getString("img_url"):"");
					shiPinEntity.setShiPinAddress(jsonObject_item.has("video_url")&&jsonObject_item.getString("video_url")!=null?jsonObject_item.getString("video_url"):"");
					shiPinEntity.setIntroduce(jsonObject_item.has("video_describe")&&jsonObject_item.getString("video_describe")!=null?jsonObject_item.getString("video_describe"):"");
					shiPinEntity.setName(jsonObject_item.has("video_name")&&jsonObject_item.getString("video_name")!=null?jsonObject_item.getString("video_name"):"");
					shiPinEntity.setId(jsonObject_item.has("video_id")&&jsonObject_item.getString("video_id")!=null?jsonObject_item.getString("video_id"):"");
					shiPinEntity.setUserId(jsonObject_item.has("user_id")&&jsonObject_item.getString("user_id")!=null?jsonObject_item.getString("user_id"):"");
					shiPinEntity.setStatus(jsonObject_item.has("status")&&jsonObject_item.getString("status")!=null?jsonObject_item.getString("status"):"");
					shiPinEntities.add(shiPinEntity);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shiPinEntities;
	}
	
	
	/****
	 * 小视频的评论
	 * @param jsonObject
	 */
	public static ArrayList<VedioComment> parserVedioComment(
			JSONObject jsonObject){
		ArrayList<VedioComment> vedioComment = new ArrayList<VedioComment>();
		try {

			String result = jsonObject.getString("statusCode");

			if (result.equals("0000")) {
				JSONObject jsonObject_datas = jsonObject
						.getJSONObject("addDatas");
				JSONArray jsonArray_timeline = jsonObject_datas
						.getJSONArray("resultlist");
				// A JSONException on any item ends the loop, returning the comments parsed before
				// it.
				for (int i = 0; i < jsonArray_timeline.length(); i++) {
					JSONObject jsonObject_item = jsonArray_timeline
							.getJSONObject(i);
					// Unlike the other list parsers, field mapping here is delegated to
					// JSONhelper.parseObject.
					VedioComment vedioComment2=JSONhelper.parseObject(jsonObject_item,VedioComment.class);
					vedioComment.add(vedioComment2);
				}
			}

		  }catch (JSONException e) {
			e.printStackTrace();
		  }
		return vedioComment;
	}
	
	
	
	/****
	 * 返回的是评论的条数
	 * @param jsonObject
	 */
	public static int getCommentNumber(
			JSONObject jsonObject){
		// Stays 0 when statusCode isn't "0000" or reading fails.
		int number=0;
		try {

			String result = jsonObject.getString("statusCode");

			if (result.equals("0000")) {
				JSONObject jsonObject_datas = jsonObject
						.getJSONObject("addDatas");
				JSONArray jsonArray_timeline = jsonObject_datas
						.getJSONArray("resultlist");
				JSONObject jsonObject_item = jsonArray_timeline
						.getJSONObject(0);
				// The number returned is the review_id of the first record, read as an int; an
				// empty list or missing key throws and leaves 0.
				number=jsonObject_item.getInt("review_id");
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return number;
	}
	
	
	/**
	 * 解析美香说说, 消息
	 * @param response
	 */
	public static ArrayList<TopicEntity> parserMXSSJson(JSONObject response) {
		ArrayList<TopicEntity> topicEntities = new ArrayList<TopicEntity>();
		
		// The empty list only supplies ArrayList.class to JSONhelper.parseCollection, called with
		// AddDatas.class and TopicEntity.class; its result replaces that list.
		topicEntities = (ArrayList<TopicEntity>) JSONhelper.parseCollection(response,topicEntities.getClass(),AddDatas.class, TopicEntity.class);
		return topicEntities;
	}
	
	/**
	 * 解析消息,老板信息,发现,公告消息等json数据
	 * @param response
	 */
	public static <T> ArrayList<T> parseJson(JSONObject response, Class<T> clazz) {
		ArrayList<T> lists = new ArrayList<T>();
		// Same call as parserMXSSJson with the item class supplied by the caller; the cast to
		// ArrayList<T> is unchecked.
		lists = (ArrayList<T>) JSONhelper.parseCollection(response,lists.getClass(),AddDatas.class,clazz);
		return lists;
	}
	
	/**
	 * 当拓展列表有父类,子类评论内容,利用对象特征找出所有父类,子类对类,解析json
	 * #: 分割父类和子类
	 * child： 在父类对象上取值比较的字段, 例:userId
	 * father: 在子类对象上取值比较的字段, 例:userId
	 * @param fatherAndChildResult
	 */
	public static <T> ArrayList<HashMap<T, ArrayList<T>>> parseTextJson(String fatherAndChildResult, Class<T> clazz,
			String child, String father){
		ArrayList<HashMap<T, ArrayList<T>>> lists = new ArrayList<HashMap<T, ArrayList<T>>>();
		// Splits on every "#", so the parent reply is the text before the first "#" and the child
		// reply the text up to the second; both are trimmed before parsing.
		String [] jsonStringGroup = fatherAndChildResult.split("#"); 
		try {
			JSONObject jsonGroup = new JSONObject(jsonStringGroup[0].trim());
			JSONObject jsonChild = new JSONObject(jsonStringGroup[1].trim());
			// Parents and children are parsed with the same clazz, so one getter lookup works on
			// both.
			ArrayList<T> trendGroupList = parseJson(jsonGroup, clazz);
			ArrayList<T> trendChildList = parseJson(jsonChild, clazz);
			
			for (T fatherEntity : trendGroupList) {
				try {
					HashMap<T, ArrayList<T>> map = new HashMap<T, ArrayList<T>>();
					// The getter name comes from child, e.g. "userId" gives "getUserId";
					// getDeclaredMethod finds only methods declared on the entity class itself,
					// not inherited ones.
					String methodName = "get" + getMethodName(child);
					Method getter = fatherEntity.getClass().getDeclaredMethod(methodName);
					Object value = getter.invoke(fatherEntity);
					ArrayList<T> childEntitys = new ArrayList<T>();
						// Once no children are left, every remaining parent maps to an empty list.
						if (trendChildList != null && trendChildList.isEmpty()) {
							// 如果子类为空, 则直接插入map
							map.put(fatherEntity, new ArrayList<T>());
							// continue skips the match and removal steps below, which have nothing
							// to do when there are no children.
							lists.add(map);
							continue;
						} else if (trendChildList != null) {
							for(T childEntity : trendChildList){
								String childMethodName = "get" + getMethodName(father);
								// The father getter is looked up on the parent's class and invoked
								// on each child, which works because both lists hold clazz
								// objects.
								Method childGetter = fatherEntity.getClass().getDeclaredMethod(childMethodName);
								Object childValue = childGetter.invoke(childEntity);
								// Matching uses equals on the two getter results, so values of
								// different boxed types, such as Integer 5 and Long 5, don't
								// match.
								if(value.equals(childValue)){
									childEntitys.add(childEntity);
								}
							}
						}
						map.put(fatherEntity, childEntitys);
						if (trendChildList != null && !trendChildList.isEmpty()) {
							// Matched children are removed so later parents scan fewer items; a
							// child therefore belongs only to the first parent whose value
							// matches.
							trendChildList.removeAll(childEntitys);
						}
						// Each map holds exactly one parent, and the list keeps parent order.
						lists.add(map);
		            } catch (NoSuchMethodException e) {
		                // A missing getter skips only that parent; the catches below end the whole
		                // loop and return the maps built so far.
		                e.printStackTrace();
		            }
				 }
			
		} catch (JSONException e) {
			// A JSONException from either reply returns an empty list.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			 e.printStackTrace();
		} catch (IllegalArgumentException e) {
			 e.printStackTrace();
		} catch (InvocationTargetException e) {
			 e.printStackTrace();
		   } 
		// The result is never null; after a caught failure it holds the maps finished so far.
		return lists;
	}
	
	/**
	 * 修改字符串的第一个字母, 为大写
	 * @param methodName
	 */
	private static String getMethodName(String methodName) {
		// Upper-cases only the first character in the default locale; an empty name throws
		// StringIndexOutOfBoundsException.
		String upName = methodName.substring(0,1).toUpperCase(Locale.getDefault());
		return upName + methodName.substring(1);
	}
	
}
