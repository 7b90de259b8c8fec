/*
 * Stores each scanned waybill as a row of one SQLite table and reads a courier's rows of one type
 * back as ExpressData. add opens the writable database for a single insert and closes it again.
 * listByExpressType opens the readable database, maps each row of its query to a new ExpressData,
 * and closes both the cursor and the database before returning. The table is created the first
 * time version 1 of express.db is opened.
 */
package com.lansano.wuxi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The scanned waybills on the device, one table in an SQLite database.
 */
public class ExpressDao extends SQLiteOpenHelper {
	private static final String TABLE = "express";

	public ExpressDao(Context context) {
		super(context, "express.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " express TEXT, pot TEXT, create_time TEXT, create_date TEXT,"
				+ " username TEXT, expressType INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void add(ExpressData data) {
		ContentValues values = new ContentValues();
		values.put("express", data.getExpress());
		values.put("pot", data.getPot());
		values.put("create_time", data.getCreate_time());
		values.put("create_date", data.getCreate_date());
		values.put("username", data.getUsername());
		values.put("expressType", data.getExpressType());
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE, null, values);
		db.close();
	}

	/** The courier's waybills of one type, newest first. */
	public List<ExpressData> listByExpressType(String username, int type) {
		List<ExpressData> list = new ArrayList<ExpressData>();
		SQLiteDatabase db = getReadableDatabase();
		// Both arguments are bound as text: String.valueOf turns a null username into "null", and
		// type 2 into "2", which SQLite compares with the INTEGER column by its affinity rules.
		Cursor cursor = db.query(TABLE, null, "username = ? AND expressType = ?",
				new String[] { String.valueOf(username), String.valueOf(type) }, null, null, "_id DESC");
		while (cursor.moveToNext()) {
			ExpressData data = new ExpressData();
			data.setExpress(cursor.getString(cursor.getColumnIndex("express")));
			data.setPot(cursor.getString(cursor.getColumnIndex("pot")));
			data.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
			data.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
			// Username and type are copied from the arguments rather than read back, since the
			// WHERE clause already made them equal.
			data.setUsername(username);
			data.setExpressType(type);
			list.add(data);
		}
		cursor.close();
		db.close();
		return list;
	}
}
