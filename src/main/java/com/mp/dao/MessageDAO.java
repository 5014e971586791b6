/*
 * Keeps chat messages in one SQLite table and reads them back as Message objects. Each method
 * opens the database through the helper and closes it before returning, so no connection is held
 * between calls. Rows are written one at a time. They are read back in two shapes: the newest row
 * per conversation with its unread count, or one whole conversation in time order. Marking a
 * conversation read flips the flag those counts use.
 */
package com.mp.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mp.entity.Message;
import com.mp.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 聊天消息的本地库. read: 0 已读, 1 未读.
 */
public class MessageDAO {
	/**
	 * The column order here must match the indexes toMessage reads, 0 to 6; reordering it shifts
	 * every field.
	 */
	private static final String COLUMNS = "fromuser, touser, body, type, time, read, bitmapaddress";
	private DBOpenHelper helper;

	public MessageDAO(Context context) {
		helper = new DBOpenHelper(context);
	}

	public void insert(String from, String to, String body, String type,
			String time, int read, String bitmapAddress) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("insert into message(" + COLUMNS + ") values(?,?,?,?,?,?,?)",
				new Object[] { from, to, body, type, time, read, bitmapAddress });
		db.close();
	}

	/**
	 * 每个会话的最后一条消息, 按时间倒序; from 为对方, num 为对方发来的未读条数
	 */
	public ArrayList<Message> queryLast(String user) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Keyed by the other party. Insertion order is kept, so the returned list stays newest
		// first across conversations.
		LinkedHashMap<String, Message> last = new LinkedHashMap<String, Message>();
		Cursor cursor = db.rawQuery("select " + COLUMNS
				+ " from message where fromuser=? or touser=? order by time desc, _id desc",
				new String[] { user, user });
		while (cursor.moveToNext()) {
			Message message = toMessage(cursor);
			boolean fromOther = !user.equals(message.getFrom());
			String other = fromOther ? message.getFrom() : message.getTo();
			// Only the first row seen for each party is kept, which is its newest. Example: rows A
			// to me at 5, me to B at 4 and B to me at 3 give A (time 5), then B (time 4, rewritten
			// so from is B).
			if (!last.containsKey(other)) {
				if (!fromOther) {
					// 自己发的最后一条: 行仍显示对方, 头像用对方的
					message.setFrom(other);
					message.setTo(user);
					message.setbitMapAddress(SharePreferenceUtils.getString(
							"bitmapAddress", other));
				}
				last.put(other, message);
			}
		}
		cursor.close();
		// Counts, per sender, the rows sent to user that are still marked 1. A conversation with
		// none keeps num at 0.
		cursor = db.rawQuery("select fromuser, count(*) from message where touser=? and read=1 group by fromuser",
				new String[] { user });
		while (cursor.moveToNext()) {
			Message message = last.get(cursor.getString(0));
			if (message != null) {
				message.setNum(cursor.getInt(1));
			}
		}
		cursor.close();
		db.close();
		return new ArrayList<Message>(last.values());
	}

	/**
	 * 两人之间的全部消息 (双向), 按时间先后
	 */
	public ArrayList<Message> queryHistory(String user, String other) {
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<Message> list = new ArrayList<Message>();
		Cursor cursor = db.rawQuery("select " + COLUMNS
				+ " from message where (fromuser=? and touser=?) or (fromuser=? and touser=?) order by time, _id",
				new String[] { user, other, other, user });
		while (cursor.moveToNext()) {
			list.add(toMessage(cursor));
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 把对方发给 user 的消息都标记为已读
	 */
	public void markRead(String user, String other) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Only rows from other to user change; rows user sent keep their read value.
		db.execSQL("update message set read=0 where fromuser=? and touser=?",
				new Object[] { other, user });
		db.close();
	}

	/**
	 * Reads columns by position, so it relies on the select listing COLUMNS first and in order.
	 */
	private Message toMessage(Cursor cursor) {
		Message message = new Message();
		message.setFrom(cursor.getString(0));
		message.setTo(cursor.getString(1));
		message.setBody(cursor.getString(2));
		message.setType(cursor.getString(3));
		message.setTime(cursor.getLong(4));
		message.setRead(cursor.getInt(5));
		message.setbitMapAddress(cursor.getString(6));
		return message;
	}

	private static class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context) {
			// Database file message.db at schema version 1.
			super(context, "message.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table message(_id integer primary key autoincrement, fromuser text, touser text, body text, type text, time integer, read integer, bitmapaddress text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
