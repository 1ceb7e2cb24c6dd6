/*
 * ContentProvider that answers queries against one SQLite table, userInfo (_id, uid, token), in
 * luckygame.db. onCreate builds the DatabaseHelper, which creates the table on first open; query
 * opens the database for reading and passes projection, selection, arguments and sort order
 * straight to it, ignoring the URI path. insert, update and delete change nothing and return null
 * or 0, and getType returns null.
 */
package com.mellario.gamecenter.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

public class SettingProvider extends ContentProvider {
	static private final String TAG = SettingProvider.class.getSimpleName();

	// com.mellario.luckygame端提供的uri
	static public final Uri CONTENT_URI = Uri.parse("content://com.mellario.luckygame.provider.sharesetting");

	static final String DATABASE_NAME = "luckygame.db";
	static final int DATABASE_VERSION = 1;
	static final String USERINFO_TABLE_NAME = "userInfo";
	/**
	 * "if not exists" makes the statement harmless if it runs against a database that already has
	 * the table.
	 */
	static final String USERINFO_TABLE_CREATE = "CREATE TABLE if not exists " + USERINFO_TABLE_NAME + " (" + "_id INTEGER PRIMARY KEY," + "uid TEXT," + "token TEXT" + ");";

	/**
	 * Tied to DATABASE_VERSION; raising that constant triggers onUpgrade, which drops userInfo and
	 * recreates it empty, losing every stored uid and token.
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.v(TAG, "LuckyGame Databasehelper onCreate... ");
			db.execSQL(USERINFO_TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.v(TAG, "LuckyGame Databasehelper onUpgrade... ");
			Log.w("LuckyGame Databasehelper", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS userInfo");
			onCreate(db);
		}
	}

	// 以下是SQLite的创建部分
	public DatabaseHelper dbHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		Log.v(TAG, "onCreate... ");
		// Only builds the helper; SQLiteOpenHelper does not open or create the database file until
		// the first query calls getReadableDatabase.
		dbHelper = new DatabaseHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Log.v(TAG, "query... uri=" + uri);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Always reads userInfo with no grouping; selectionArgs fill the ? placeholders in
		// selection.
		Cursor c = db.query(USERINFO_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
		// Observers of this uri are told to re-query when a notifyChange is sent on it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
