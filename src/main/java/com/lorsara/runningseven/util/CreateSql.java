/*
 * SQLite helper for runningseven.db at schema version 1, whose single table accesstoken holds rows
 * of username, password and accesstoken text.
 */
package com.lorsara.runningseven.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CreateSql extends SQLiteOpenHelper {

	public CreateSql(Context context) {
		super(context, "runningseven.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created; id is filled in automatically.
		db.execSQL("create table accesstoken (id integer primary key autoincrement, username text, password text, accesstoken text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
