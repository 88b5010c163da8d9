/*
 * Keeps one SQLite table, shared_data in shared.db, with an autoincrement _id, video fields and
 * five spare ext columns. It offers query, insert and delete over that table. Each call opens the
 * database through SQLiteOpenHelper, which runs onCreate to build the table the first time.
 * Callers own the returned cursors and must close them.
 */
package com.elraro.micromsgtvservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "shared.db";
    private static final int VERSION = 1;
	private static final String TABLE_NAME = "shared_data";
	
	private static final String sqlString ="create table if not exists shared_data " 
		+"(_id INTEGER PRIMARY KEY AUTOINCREMENT not null,"
		+"videoId String,name String,time String,type String,url String,userType String,ext1 String,ext2 String,ext3 String,ext4 String,ext5 String)";
	
	private SQLiteDatabase database;
	private Context mContext;
	
	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public DatabaseHelper(Context context){
		this(context,DATABASE_NAME,null,VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("SharedDb", "==>SQLiteDatabase onCreate");
		// onCreate runs only when the database file is first created, so this field is set only in
		// that helper instance.
		database = db;
		database.execSQL(sqlString);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Returns all columns of the rows whose videoId matches, or null if no readable database was
	 * obtained; an empty cursor means the id is not stored.
	 */
	public Cursor queryIdExist(String videoId) {
		Cursor cursor = null;
		final SQLiteDatabase db = getReadableDatabase();
		if (db != null) {
			cursor = db.query(TABLE_NAME, null, "videoId=?", new String[] { videoId },
					null, null, null);
		}
		
		return cursor;
	}
	
	public Cursor query(String[] projection, String selection,
			String[] selectionArgs) {
		Cursor cursor = null;
		final SQLiteDatabase db = getReadableDatabase();
		if (db != null) {
			cursor = db.query(TABLE_NAME, projection, selection, selectionArgs,
					null, null, null);
		}
		
		return cursor;
	}

	public long insert(ContentValues initialValues) {
		final SQLiteDatabase db = getWritableDatabase();
		// Returns the new row id, or -1 if the insert fails.
		return db.insert(TABLE_NAME, null, initialValues);
	}

	public int delete(String where, String[] whereArgs) {
		Log.d("SharedDb", "===>delete data");
		final SQLiteDatabase db = getWritableDatabase();
		// Returns the number of rows removed; a null where clause removes every row.
		return db.delete(TABLE_NAME, where, whereArgs);
	}
}
