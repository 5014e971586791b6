/*
 * At startup the application reads chat-server settings from an XML resource, opens an XMPP
 * connection on a background thread, logs in with credentials saved in shared preferences, starts
 * a background service and asks for one location fix. The order in onCreate matters: readConfig
 * fills the host, port and service-name fields that connectChatServer reads. Incoming packets pass
 * through AllPacketListener, which routes private chat messages to broadcasts and the message DAO,
 * and puts friend-request results into listMsg. The public static fields hold the connection,
 * coordinates and chat partners that other code reads.
 */
package com.mp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.mp.biz.impl.LoginBizImpl;
import com.mp.dao.MessageDAO;
import com.mp.entity.LifePhotoEntity;
import com.mp.entity.UserEntity;
import com.mp.haoyou.R;
import com.mp.service.GoldService;
import com.mp.utils.AppUtils;
import com.mp.utils.ChatUtil;
import com.mp.utils.IPUtil;
import com.mp.utils.SharePreferenceUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TApplication extends Application {
	/**
	 * Set only by the location callback, so this stays 0 until the first fix arrives.
	 */
	public static double atitude;
	public static double longtitude;
	public static int Phonewidth;// 屏幕宽度
	public static int Phoneheight;// 屏幕高度
	/**
	 * Latitude at index 0 and longitude at index 1; null until the first location callback.
	 */
	public static double[] arr;
	/**
	 * chatHost, port and serviceName are filled by readConfig and then read by connectChatServer.
	 */
	public static String chatHost;
	public static int port;
	public static String serviceName;
	public static String userName;
	public static int network_type;
	public static XMPPConnection connection;
	public static String open_Chat = "0";
	public static String address;
	public static String channel;
	/**
	 * Mixed contents: unsubscribe Presence packets and roster items of type both, so readers must
	 * check each element's type.
	 */
	public static ArrayList<Object> listMsg = new ArrayList<Object>();
	public static MultiUserChat groupChat;
	LocationClient locationClient;
	// 头像服务器路径

	public static String imagicon = "http://image.example";
	/**
	 * currentUser and toUser decide in doPrivateChat whether a message is ignored, shown live or
	 * stored as a left message.
	 */
	public static String currentUser;
	public static String toUser;
	public static ArrayList<LifePhotoEntity> listphoto = new ArrayList<LifePhotoEntity>();
	public static String user_ID;
	public static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	/**
	 * Set first in onCreate; it is used both as a Context and as the monitor notified once the
	 * connection attempt succeeds.
	 */
	public static TApplication instance;
	public static boolean thisLogin = false;
	public static boolean isChatting = false;

	/**
	 * Any exception reaching the outer catch skips the remaining startup steps, but the process
	 * keeps running.
	 */
	public void onCreate() {
		super.onCreate();
		try {
			instance = this;
			// 读取配置文件
			readConfig();
			// Returns before the connection is made, so the connection may still be in progress
			// when loginPersion runs.
			connectChatServer();
			loginPersion();
			beginService();
			channel = AppUtils.getAppMetaData(TApplication.this,
					"BaiduMobAd_CHANNEL");
			// A failed IP or province lookup is only logged and does not stop location setup.
			try {
				IPUtil.getLocalIpAddress();
				IPUtil.getProvince();
			} catch (Exception e) {
				e.printStackTrace();
			}

			/**** 获取精纬度的方法 ****/
			locationClient = new LocationClient(this);
			locationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					arr = new double[] { location.getLatitude(),
							location.getLongitude() };
					// The string "4.9E-324" is how Java prints Double.MIN_VALUE; when that
					// latitude is reported, the fixed pair 22.6203, 114.034092 replaces the
					// reading.
					if (TextUtils.isEmpty(arr[0] + "")
							|| (arr[0] + "").equals("4.9E-324")) {
						arr[0] = 22.6203;
						arr[1] = 114.034092;
					}
					// Six decimal places, so 22.6203 is saved as "22.620300" and gps becomes
					// "22.620300,114.034092".
					DecimalFormat df = new DecimalFormat("0.000000");
					// 存储到iprefence
					instance
							.getSharedPreferences("myself", Context.MODE_PRIVATE)
							.edit()
							.putString("atitude", df.format(arr[0]) + "")
							.putString("longitude", df.format(arr[1]) + "")
							.putString(
									"gps",
									df.format(arr[0]) + ","
											+ df.format(arr[1])).commit();
					atitude = arr[0];
					longtitude = arr[1];
					Log.i("TAG", "initalLocationSuccess" + Arrays.toString(arr));
					// Stopping here turns the 1000 ms scan span into a single reading per start.
					locationClient.stop();
					notifyPosition();
				}
			});
			// The options must be set before start so the client uses them.
			initaLocation();
			locationClient.start();
			locationClient.requestLocation();
			// 设置HttpClient超时时间
			asyncHttpClient.setTimeout(5000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void beginService() {
		Intent intent = new Intent(instance, GoldService.class);
		startService(intent);		
	}

	private void notifyPosition() {
		RequestParams params = new RequestParams();
		params.add("latitude", arr[0] + "");
		params.add("longitude", arr[1] + "");

	}

	/**
	 * The user name comes from the "myself" preferences, while password and user id come from a
	 * preferences file named after that user.
	 */
	private void loginPersion() {
		String name = getSharedPreferences("myself", Context.MODE_PRIVATE)
				.getString("name", null);
		String password = getSharedPreferences(name, Context.MODE_PRIVATE)
				.getString("password", null);
		String user_id = getSharedPreferences(name, Context.MODE_PRIVATE)
				.getString("userid", null);
		// Login runs only when both name and password are stored; user_ID is set separately
		// whenever a user id is present.
		if (name != null && password != null) {
			userName = name;
			UserEntity user = new UserEntity();
			user.setName(name);
			user.setPassword(password);
			LoginBizImpl loginBiz = new LoginBizImpl();
			loginBiz.login(user, "Tapplication");
		}
		if (!TextUtils.isEmpty(user_id)) {
			user_ID = user_id;
		}
	}

	class AllPacketInterceptor implements PacketInterceptor {

		@Override
		public void interceptPacket(Packet packet) {
			// Smack calls interceptors for outgoing packets, so this logs everything sent; the
			// listener below logs everything received.
			String packetClass = packet.toString();
			String packetContent = packet.toXML();
			Log.i("AllPacketInterceptor", "packet 类:" + packetClass + "    packet的内容:"
					+ packetContent);
		}
	}

	class AllPacketListener implements PacketListener {
		@Override
		public void processPacket(Packet packet) {
			String packetClass = packet.toString();
			String packetContent = packet.toXML();
			Log.i("AllPacketListener", "packet 类:" + packetClass + "    packet的内容:"
					+ packetContent);
			// Each handler checks the packet type itself, so every packet can safely be passed to
			// all three.
			doAddFriendResult(packet);
			doPrivateChat(packet);
			doUpdateMyFriend(packet);
		}

		private void doUpdateMyFriend(Packet packet) {
			if (packet instanceof RosterPacket) {
			}

		}

		private void doPrivateChat(Packet packet) {
			if (packet instanceof Message) {
				Message msg = (Message) packet;
				String from = msg.getFrom();
				Log.i("AllPacketListener", "body=");
				// Only full addresses with a resource part are handled; for "alice@host/res" the
				// sender name user[0] is "alice".
				if (from.contains("/")) {
					String[] user = from.split("@");
					String content = msg.getBody();
					String[] toarray = msg.getTo().split("@");
					String bitMapAddress = SharePreferenceUtils.getString(
							"bitmapAddress", user[0]);
					if (content != null) {
						content = content.trim();
						long time = System.currentTimeMillis();
						String msgTag = ChatUtil.getTag(content);
						com.mp.entity.Message message = new com.mp.entity.Message();
						message.setFrom(user[0]);
						message.setTo(toarray[0]);
						message.setBody(content);
						message.setTime(time);
						message.setType(msgTag);
						message.setbitMapAddress(bitMapAddress);
						Log.i("AllPacketListener", "body=" + content);
						// A message whose sender is currentUser is dropped. One from the open
						// conversation partner toUser is broadcast as read (0), and any other is
						// broadcast as a left message (1); both cases are then stored.
						if (!user[0].equals(currentUser)) {
							if (user[0].equals(toUser)) {
								Intent intent = new Intent(
										"ACTION_SEND_PRIVATE_CHAT_MSG");
								Log.i("sendprivatechat", "body=" + content);
								// 标记此消息已读，直接更新到界面
								message.setRead(0);
								Bundle mBundle = new Bundle();
								mBundle.putSerializable("chatContent", message);
								intent.putExtras(mBundle);
								sendBroadcast(intent);
							} else {
								message.setRead(1);
								Intent intent = new Intent(
										"ACTION_SEND_LEAVE_MSG");
								Bundle mBundle = new Bundle();
								mBundle.putSerializable("chatContent", message);
								intent.putExtras(mBundle);
								Log.i("sendleavemessage", "body=" + content);
								sendBroadcast(intent);
							}
							MessageDAO messageDAO = new MessageDAO(TApplication.this);
							int type = ChatUtil.getType(content);
							// For content types 3 and 5 the stored content is the value returned
							// by saveImageToSdcard, while the broadcast already sent carries the
							// raw body.
							if (type == 3 || type == 5) {
								content = ChatUtil.saveImageToSdcard(content,
										"image");
							}
							// The stored recipient is currentUser, not the "to" address of the
							// packet.
							messageDAO.insert(user[0], currentUser, content,
									ChatUtil.getTag(content), time + "", message.getRead(),bitMapAddress);
						}
					}

				}

			}
		}

		private void doAddFriendResult(Packet packet) {

			// An unsubscribe presence is added to listMsg and announced with ACTION_UPDATE_MSG,
			// while accepted roster items below are added without a broadcast.
			if (packet instanceof Presence) {
				Presence presence = (Presence) packet;
				String from = presence.getFrom();
				Presence.Type type = presence.getType();
				if (type == Presence.Type.unsubscribe) {
					// 不同意添加你为好友
					Log.i("doAddFriendResult", from + "不同意");
					addMessageToList(presence);
				}
			}
			if (packet instanceof RosterPacket) {
				RosterPacket rosterPacket = (RosterPacket) packet;
				Collection<RosterPacket.Item> collection = rosterPacket.getRosterItems();
				ArrayList<RosterPacket.Item> rosterItems = new ArrayList<RosterPacket.Item>(collection);
				for (RosterPacket.Item rosterItem : rosterItems) {
					RosterPacket.ItemType itemType = rosterItem.getItemType();
					if (itemType == RosterPacket.ItemType.both) {
						// 同意添加你为好友
						String user = rosterItem.getUser();
						Log.i("doAddFriendResult", user + "同意");
						listMsg.add(rosterItem);
					}
				}
			}

		}

		private void addMessageToList(Object packet) {
			listMsg.add(packet);
			Intent intent = new Intent("ACTION_UPDATE_MSG");
			sendBroadcast(intent);
		}

	}


	/**
	 * Listeners are registered before the connect thread starts, so no packet that arrives early
	 * is missed.
	 */
	public void connectChatServer() {
		ConnectionConfiguration config = new ConnectionConfiguration(chatHost,
				port, serviceName);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		connection = new XMPPConnection(config);
		registerListenerAndInterceptr();
		new Thread() {
			public void run() {
				try {
					Log.i("TAG", "chatHost=" + chatHost + "port" + port
							+ "serviceName=" + serviceName);
					connection.connect();
					boolean isConnected = connection.isConnected();
					Log.i("TAG", "OpenfireServerisConnected=" + isConnected);
					// notify needs the monitor to be held, hence the synchronized block; it wakes
					// any thread waiting on instance.
					synchronized (instance) {
						instance.notify();
					}
				} catch (XMPPException e) {
					e.printStackTrace();
					Log.i("TAG", "ConnectFailed");
				}
			}
		}.start();
	}

	// 注册各种连接的监听函数和数据的拦截器
	public void registerListenerAndInterceptr() {
		PacketListener allPacketListener = new AllPacketListener();
		connection.addPacketListener(allPacketListener, null);

		PacketInterceptor allPacketInterceptor = new AllPacketInterceptor();
		connection.addPacketInterceptor(allPacketInterceptor, null);
	}

	/**
	 * 读取配置文件
	 */
	private void readConfig() {
		Log.i("TAG", "readConfig");
		// Reads the config XML resource; text from the chathost, port, servicename and address
		// tags is copied into the static fields, and other tags are ignored.
		XmlPullParser parser = this.getResources().getXml(R.xml.config);
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					if (tag.equals("chathost")) {
						chatHost = parser.nextText();
					} else if (tag.equals("port")) {
						// A non-numeric port throws NumberFormatException, which the catches here
						// do not handle; it reaches onCreate's catch and skips all remaining
						// startup.
						port = Integer.parseInt(parser.nextText());
					} else if (tag.equals("servicename")) {
						serviceName = parser.nextText();
					} else if (tag.equals("address")) {
						address = parser.nextText();
					}
					break;
				}
				// Advancing after nextText is correct because nextText leaves the parser on the
				// matching end tag.
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置定位参数
	 */
	private void initaLocation() {
		// High accuracy mode with GPS, gcj02 coordinates, a 1000 ms scan span and no address
		// lookup.
		LocationClientOption locationOption = new LocationClientOption();
		locationOption
				.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		locationOption.setCoorType("gcj02");
		locationOption.setScanSpan(1000);
		locationOption.setIsNeedAddress(false);
		locationOption.setOpenGps(true);
		locationOption.setLocationNotify(true);
		locationOption.setIgnoreKillProcess(true);
		locationClient.setLocOption(locationOption);
	}

}
