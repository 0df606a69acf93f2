/*
 * Stores a single row, with id 1, in the SQLite table "comments", holding a key and a session
 * string. Callers must call open() before any save, read or delete, because those methods use the
 * database field that open() sets. Every save writes the whole row through replace, so each
 * single-value saver first reads the other column and writes it back unchanged. MySQLiteHelper
 * creates the table and, when the version changes, drops it and builds it again, which discards
 * any stored key and session.
 */
package com.rentevo.nexus2.live;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LiveDatabase {

	// Database fields
		private SQLiteDatabase database;
		private MySQLiteHelper dbHelper;
		
		/**
		 * Projection shared by every query below; the readers pick their column by name, so the
		 * order here does not matter.
		 */
		private String[] allColumns = { MySQLiteHelper.COLUMN_ID,
				MySQLiteHelper.COLUMN_KEY,
				MySQLiteHelper.COLUMN_SESSION };

		public LiveDatabase(Context context) {
			dbHelper = new MySQLiteHelper(context);
		}

		public void open() throws SQLException {
			// Until this runs, database is null and every other method would throw.
			database = dbHelper.getWritableDatabase();
		}

		public void close() {
			dbHelper.close();
		}
		
		//글로벌키,세션키를 저장한다
		public synchronized void saveKeyNSession(String _key,String _session  ) {
			ContentValues values = new ContentValues();
		    // Fixing the id at 1 makes replace overwrite the one existing row: the primary key
		    // conflicts, so the old row is deleted and this one inserted.
		    values.put(MySQLiteHelper.COLUMN_ID, 1);
		    values.put(MySQLiteHelper.COLUMN_KEY, _key);
		    values.put(MySQLiteHelper.COLUMN_SESSION, _session);

			database.replace(MySQLiteHelper.TABLE_COMMENTS, null, values);
		}
		
		//글로벌키를 저장한다
		public synchronized void saveKeyString(String _key) {

			Cursor cursor = database.query(MySQLiteHelper.TABLE_COMMENTS,
					allColumns, "_id = 1", null, null, null, null);
			cursor.moveToFirst();
			String savedSession = null;
			
			// With no row yet, savedSession stays null, so the first key save stores a null
			// session.
			if(cursor.getCount()!=0){
				savedSession =cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_SESSION));
			}
			ContentValues values = new ContentValues();
		    values.put(MySQLiteHelper.COLUMN_ID, 1);
		    values.put(MySQLiteHelper.COLUMN_KEY, _key);
		    // Replace rewrites every column, so without this line the stored session would be lost
		    // whenever only the key changes.
		    values.put(MySQLiteHelper.COLUMN_SESSION, savedSession);

			database.replace(MySQLiteHelper.TABLE_COMMENTS, null, values);
			cursor.close();
		}
		
		//세션키를 저장한다.
		public synchronized void saveSessionkey(String _session) {

			Cursor cursor = database.query(MySQLiteHelper.TABLE_COMMENTS,
					allColumns, "_id = 1", null, null, null, null);
			cursor.moveToFirst();
			String savedKey = null;
			
			// Mirrors saveKeyString: the existing key is read back so that saving the session
			// alone keeps it.
			if(cursor.getCount()!=0){
				savedKey =cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_KEY));
			}
			ContentValues values = new ContentValues();
		    values.put(MySQLiteHelper.COLUMN_ID, 1);
		    values.put(MySQLiteHelper.COLUMN_KEY, savedKey);
		    values.put(MySQLiteHelper.COLUMN_SESSION, _session);
			database.replace(MySQLiteHelper.TABLE_COMMENTS, null, values);
			cursor.close();
		}
		
		//글로벌키,세션키를 삭제한다
		public void deleteKeyNSession() {
			// After this, readKey and readSession return null until the next save.
			database.delete(MySQLiteHelper.TABLE_COMMENTS, MySQLiteHelper.COLUMN_ID
					+ " = 1" , null);
		}

		//글로벌키를 읽는다
		public String readKey() {

			Cursor cursor = database.query(MySQLiteHelper.TABLE_COMMENTS,
					allColumns, "_id = 1", null, null, null, null);
			String _rtn = null;
			// An empty table yields null rather than an exception.
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				_rtn =cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_KEY));
			}
			cursor.close();

			return _rtn;
		}
		
		//세션키를 읽는다
		public String readSession() {

			Cursor cursor = database.query(MySQLiteHelper.TABLE_COMMENTS,
					allColumns, "_id = 1", null, null, null, null);
			String _rtn = null;
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				_rtn =cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_SESSION));
			}
			cursor.close();
			
			return _rtn;
		}
		
		private class MySQLiteHelper extends SQLiteOpenHelper {

			public static final String TABLE_COMMENTS = "comments";
			public static final String COLUMN_ID = "_id";
			public static final String COLUMN_KEY = "ksting";
			public static final String COLUMN_SESSION = "ssting";

			private static final String DATABASE_NAME = "live.db";
			/**
			 * Raising this number makes onUpgrade run on the next open, which deletes the stored
			 * values.
			 */
			private static final int DATABASE_VERSION = 3;

			// Database creation sql statement
			private static final String DATABASE_CREATE = "create table "
					+ TABLE_COMMENTS + "(" + COLUMN_ID
					+ " integer primary key , " + COLUMN_KEY + " text, "
					+ COLUMN_SESSION + " text);";

			public MySQLiteHelper(Context context) {
				super(context, DATABASE_NAME, null, DATABASE_VERSION);
			}

			@Override
			public void onCreate(SQLiteDatabase database) {
				database.execSQL(DATABASE_CREATE);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
				Log.w(MySQLiteHelper.class.getName(),
						"Upgrading database from version " + oldVersion + " to "
								+ newVersion
								+ ", which will destroy all old data");
				// There is no migration, so the key and session must be saved again after an
				// upgrade.
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENTS);
				onCreate(db);
			}

		}
}
