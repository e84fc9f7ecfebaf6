/*
 * Stores and reads rows of the accesstoken table through one shared instance. Each operation gets
 * a writable database from the CreateSql object kept in sqlac, and add, selectUser and deleteNote
 * close that database before they return. getInstance must be called first, because it is the only
 * place sqlac is set.
 */
package com.lorsara.runningseven.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsara.runningseven.bean.AccessTokenModle;

import java.util.ArrayList;

public class DBhelper {
	private SQLiteDatabase sqldatabase=null;
	public static DBhelper mdb=null;
	static CreateSql sqlac=null;

	/**
	 * The context from the first call is the one kept. Contexts passed on later calls are ignored.
	 */
	public static  DBhelper getInstance(Context mContext) {
		if (mdb == null) {
			mdb = new DBhelper();
			sqlac = new CreateSql(mContext);
		}

		return mdb;
	}

	public long add(ContentValues cv) {
		sqldatabase = sqlac.getWritableDatabase();
		// Android's insert returns the new row ID, or -1 if the insert fails.
		long num = sqldatabase.insert("accesstoken", null, cv);
		sqldatabase.close();
		return num;
	}

	public ArrayList<AccessTokenModle> selectUser() {
		ArrayList<AccessTokenModle> notelist = new ArrayList<AccessTokenModle>();
		sqldatabase = sqlac.getWritableDatabase();
		
		// Passing null columns selects every column, and "id desc" puts the newest ids first.
		Cursor cr = sqldatabase.query("accesstoken", null, null, null, null, null,
				"id desc");
		if (cr != null) {
			System.out.println("cr!=null");
		    while (cr.moveToNext()) {
			AccessTokenModle note = new AccessTokenModle();
			// Columns are looked up by name, so the table must have id, username, password and
			// accesstoken columns.
			int id = cr.getInt(cr.getColumnIndex("id"));
			String username=cr.getString(cr.getColumnIndex("username"));
			String password=cr.getString(cr.getColumnIndex("password"));
			String accesstoken = cr.getString(cr.getColumnIndex("accesstoken"));
			
			note.setUsername(username);				
			note.setAccesstoken(accesstoken);
			note.setPassword(password);
			note.setId(id);
			notelist.add(note);
			}
		    cr.close();
			}
		System.out.println("size is "+notelist.size());
		sqldatabase.close();
		return notelist;
		}
	public long deleteNote(int id) {
		sqldatabase = sqlac.getWritableDatabase();
		// Returns how many rows were deleted, which is 0 when no row has this id.
		long num = sqldatabase.delete("accesstoken", "id=?", new String[] { id+"" });
		sqldatabase.close();
		return num;
		}
	
	public void updateNote(int id,ContentValues cv){
		sqldatabase=sqlac.getWritableDatabase();
		String whereClause="id=?";
		String[] whereArgs={String.valueOf(id)};
		// The row count that update returns is not passed back to the caller.
		sqldatabase.update("accesstoken", cv, whereClause, whereArgs);//信息更新不要增加id;		
	}
	
	
	
}
