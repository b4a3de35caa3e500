/*
 * Stores each user's contacts in the contact table as one row per contact. Each bean is serialised
 * to JSON with Gson and read back in insertion order. A write replaces all of a user's rows inside
 * one transaction.
 */
package com.gu.appapplication.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;

import java.util.List;

/**
 * 联系人本地缓存：每个用户的联系人以JSON存在数据库contact表中。
 */
public class AddresslistDataUpdater {

	private Context context;
	private Gson gson = new Gson();

	public AddresslistDataUpdater(Context context) {
		this.context = context;
	}

	/** 用list替换用户uid的全部联系人 */
	public void clearAndUpdateDataBase(String uid, List<AddressListItemJsonBean> list) {
		SQLiteDatabase db = DataBaseUtil.getDatabase(context);
		db.beginTransaction();
		// The delete and the inserts share one transaction: if anything throws, endTransaction
		// runs without setTransactionSuccessful and rolls back, so the old contacts stay.
		try {
			db.delete(DataBaseUtil.CONTACT, "uid=?", new String[] { uid });
			// An empty list leaves the user with no rows, and databaseValide then reports false.
			for (AddressListItemJsonBean bean : list) {
				ContentValues values = new ContentValues();
				values.put("uid", uid);
				values.put("json", gson.toJson(bean));
				db.insert(DataBaseUtil.CONTACT, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 数据库中是否存有用户uid的联系人 */
	public boolean databaseValide(String uid) {
		return DatabaseUtils.queryNumEntries(DataBaseUtil.getDatabase(context), DataBaseUtil.CONTACT, "uid=?",
				new String[] { uid }) > 0;
	}

	/** 把用户uid的联系人按存入顺序加到list中 */
	public void loadDataFromDatabase(String uid, List<AddressListItemJsonBean> list) {
		// Ordering by rowid returns rows in the order that clearAndUpdateDataBase inserted them.
		Cursor c = DataBaseUtil.getDatabase(context).query(DataBaseUtil.CONTACT, new String[] { "json" }, "uid=?",
				new String[] { uid }, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				list.add(gson.fromJson(c.getString(0), AddressListItemJsonBean.class));
			}
		} finally {
			c.close();
		}
	}
}
