/*
 * Keeps the user's cities in the SQLite table w_city, with columns cid and cname and an integer
 * ismain flag. The inner SQLiteOpenHelper creates the table when the database is first made.
 * open() must run before any other call because it sets mDb, and close() releases it. createCity
 * inserts a row, deleteCity removes one by _id, getForList returns every row, and updateCity moves
 * the main flag from one row to another.
 */
package com.beldelix.weather.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper {
	public static final String KEY_CREATED = "created";
	
	public static final String search_url = "d2s.php?action=search&py=zz&clientkey=YOUR_CLIENT_KEY";
	public static final String update_url = "d2s.php?action=update&cid=1&clientkey=YOUR_CLIENT_KEY";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	
	private static final String DATABASE_NAME = "w_database";
	private static final String DATABASE_TABLE = "w_city";
	private static final int DATABASE_VERSION = 1;

	private final Context mCtx;

	private static final String DATABASE_CREATE =  
	        "create table if not exists w_city(_id integer primary key autoincrement, "
			+ " cid text not null, cname text not null, ismain integer not null);";

	
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS diary");
			onCreate(db);
		}
	}

	public DBHelper(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Returns this so it can be chained after the constructor; getWritableDatabase creates or
	 * opens the file and throws SQLException if it cannot.
	 */
	public DBHelper open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}


	/**
	 * Returns the new row id, or -1 if the insert fails; ismain is 1 for the main city and 0
	 * otherwise, as updateCity writes it.
	 */
	public long createCity(String cid,String cname,Integer ismain) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("cid", cid);
		initialValues.put("cname", cname);
		initialValues.put("ismain", ismain);
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	
	/**
	 * True only when at least one row with that _id was removed.
	 */
	public boolean deleteCity(long rowId) {
        return mDb.delete(DATABASE_TABLE, "_id=" + rowId, null) > 0;
	}
	
	/**
	 * All columns of all rows; the caller owns the returned cursor and must close it.
	 */
	public Cursor getForList() {
		return  mDb.query(DATABASE_TABLE, null, null, null, null,null, null);

	}
	// clears the main flag of rowIdmain (unless -1) and sets it on rowId
	public boolean updateCity (long rowIdmain,long rowId){
	    ContentValues args = new ContentValues();
	    if(rowIdmain!=-1) {
	    	args.put("ismain", 0);
        mDb.update(DATABASE_TABLE, args, "_id=" + rowIdmain, null);
	    }
	         args = new ContentValues();
             args.put("ismain", 1);
        // The result reflects only this second update: true when a row with rowId exists.
        return mDb.update(DATABASE_TABLE, args, "_id=" + rowId, null) > 0;
	}

}
