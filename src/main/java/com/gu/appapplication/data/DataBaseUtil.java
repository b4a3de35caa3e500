/*
 * An SQLite helper kept as one process-wide instance built on the application context, and every
 * method reaches the writable database through getDatabase. Conversation rows are scoped to the
 * current user's id from the login cookie, except in getConversationList, which takes the id as an
 * argument. updateConversation updates first and inserts only when no row matched, and this keeps
 * one row per user, name and channel id.
 */
package com.gu.appapplication.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 本地数据库：每个用户的会话列表（conversation表）和联系人（contact表，由AddresslistDataUpdater读写）。
 * 会话按 用户id + 对方id(name) + 频道id 区分，普通会话的频道id存为空串。
 */
public class DataBaseUtil extends SQLiteOpenHelper {

	private static final String DB_NAME = "patientclient.db";
	private static final int DB_VERSION = 1;
	private static final String CONVERSATION = "conversation";
	/**
	 * Package-private so that AddresslistDataUpdater uses the same table name.
	 */
	static final String CONTACT = "contact";

	private static DataBaseUtil instance;

	private DataBaseUtil(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	static synchronized SQLiteDatabase getDatabase(Context context) {
		if (instance == null) {
			// The application context is used, so the singleton does not keep an Activity alive.
			instance = new DataBaseUtil(context.getApplicationContext());
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// channelid is NOT NULL with a default so that the key match in updateConversation can use
		// plain equality, which a SQL NULL would never satisfy. The unread count msgnewnum is
		// stored as text.
		db.execSQL("CREATE TABLE " + CONVERSATION + " (uid TEXT NOT NULL, name TEXT NOT NULL, nickname TEXT, content TEXT,"
				+ " showdate INTEGER, msgnewnum TEXT, type INTEGER NOT NULL DEFAULT 0, channelid TEXT NOT NULL DEFAULT '', channelname TEXT)");
		db.execSQL("CREATE TABLE " + CONTACT + " (uid TEXT NOT NULL, json TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//只有第一版
	}

	private static String uid(Context context) {
		return DataManager.getInstance().getCookieId(context);
	}

	/** 当前用户的会话中缺少未读数的，置为0，使未读数可以累加 */
	public static void initConversation(Context context) {
		ContentValues values = new ContentValues();
		values.put("msgnewnum", "0");
		// Covers both NULL and empty text, the two ways a count can be missing.
		getDatabase(context).update(CONVERSATION, values, "uid=? AND (msgnewnum IS NULL OR msgnewnum='')",
				new String[] { uid(context) });
	}

	/** 删除当前用户没有内容的会话，返回删除条数 */
	public static int clearEmptyConversation(Context context) {
		return getDatabase(context).delete(CONVERSATION, "uid=? AND (content IS NULL OR content='')",
				new String[] { uid(context) });
	}

	/** 当前用户昵称为nickName的推送会话只保留最新一条，返回删除条数 */
	public static int clearOldPushConversation(Context context, String nickName) {
		String uid = uid(context);
		// The subquery picks the one row with the latest showdate and every other matching row is
		// deleted; for example, three push rows with the same nickname leave one.
		return getDatabase(context).delete(CONVERSATION, "uid=? AND nickname=? AND rowid NOT IN (SELECT rowid FROM "
				+ CONVERSATION + " WHERE uid=? AND nickname=? ORDER BY showdate DESC LIMIT 1)",
				new String[] { uid, nickName, uid, nickName });
	}

	/** 保存当前用户的一条会话：已有则更新，没有则新增 */
	public static synchronized void updateConversation(Context context, MessageTabListItemData data) {
		String uid = uid(context);
		// A null channel id is stored like the column default; getConversationList turns it back
		// into null.
		String channelId = data.getChannelId() == null ? "" : data.getChannelId();
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("name", data.getName());
		values.put("nickname", data.getNickName());
		values.put("content", data.getContent());
		values.put("showdate", data.getShowdate());
		values.put("msgnewnum", data.getMsgnewnum());
		values.put("type", data.getType());
		values.put("channelid", channelId);
		values.put("channelname", data.getChannelName());
		SQLiteDatabase db = getDatabase(context);
		int rows = db.update(CONVERSATION, values, "uid=? AND name=? AND channelid=?",
				new String[] { uid, data.getName(), channelId });
		// No row matched, so this is a new conversation and a row is inserted with the same
		// values.
		if (rows == 0) {
			db.insert(CONVERSATION, null, values);
		}
	}

	/** 读取用户uid的全部会话，最新的在前 */
	public static ArrayList<MessageTabListItemData> getConversationList(Context context, String uid) {
		ArrayList<MessageTabListItemData> list = new ArrayList<MessageTabListItemData>();
		Cursor c = getDatabase(context).query(CONVERSATION, new String[] { "name", "nickname", "content", "showdate",
				"msgnewnum", "type", "channelid", "channelname" }, "uid=?", new String[] { uid }, null, null, "showdate DESC");
		try {
			while (c.moveToNext()) {
				MessageTabListItemData data = new MessageTabListItemData();
				data.setName(c.getString(0));
				data.setNickName(c.getString(1));
				data.setContent(c.getString(2));
				// A NULL showdate stays null and is not read as 0.
				data.setShowdate(c.isNull(3) ? null : c.getLong(3));
				data.setMsgnewnum(c.getString(4));
				data.setType(c.getInt(5));
				// The stored default is mapped back to null, so callers get back the value they
				// saved.
				data.setChannelId(c.getString(6).equals("") ? null : c.getString(6));
				data.setChannelName(c.getString(7));
				list.add(data);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
