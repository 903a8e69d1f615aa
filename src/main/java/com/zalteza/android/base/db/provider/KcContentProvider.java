/*
 * The first URI path segment names the table. Each of the four tables gets its own DatabaseHelper,
 * built in onCreate from the table name and its CREATE TABLE statement. Every query, insert,
 * update and delete looks up the helper by that segment and runs on its writable database. Writes
 * notify the URI, so cursors registered in query are told to reload.
 */
package com.zalteza.android.base.db.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zalteza.android.tools.DatabaseHelper;

import java.util.HashMap;

/**
 * Serves content://(authority)/{more_menu, rechargemenu, phonecallhistory, notice}, each table in
 * its own SQLite database through a DatabaseHelper.
 */
public class KcContentProvider extends ContentProvider {
	/**
	 * Keyed by table name; filled once in onCreate and only read afterwards.
	 */
	private final HashMap<String, DatabaseHelper> helpers = new HashMap<String, DatabaseHelper>();

	@Override
	public boolean onCreate() {
		add("more_menu", "_id INTEGER PRIMARY KEY, title TEXT, tips TEXT, url TEXT,"
				+ " icon_path TEXT, icon_url TEXT, start_time INTEGER, end_time INTEGER");
		add("rechargemenu", "_id INTEGER PRIMARY KEY AUTOINCREMENT, money TEXT, showtext TEXT,"
				+ " highlight TEXT");
		add("phonecallhistory", "_id INTEGER PRIMARY KEY AUTOINCREMENT, calltimestamp INTEGER,"
				+ " callname TEXT, callnumber TEXT, calltimelength TEXT, calltype TEXT,"
				+ " calllocal TEXT, directCall INTEGER");
		add("notice", "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, display_type TEXT,"
				+ " title TEXT, content TEXT, button_text TEXT, redirect_type TEXT,"
				+ " redirect_target TEXT, show_time TEXT, expire_time TEXT,"
				+ " limit_showed_times TEXT, status TEXT");
		return true;
	}

	private void add(String table, String columns) {
		helpers.put(table, new DatabaseHelper(getContext(), table,
				"CREATE TABLE " + table + " (" + columns + ")"));
	}

	private SQLiteDatabase db(Uri uri) {
		// Only the first path segment is read, and the URI needs at least one. A URI ending in
		// notice/5 acts on the whole notice table and leaves row choice to the selection.
		DatabaseHelper helper = helpers.get(uri.getPathSegments().get(0));
		if (helper == null) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return helper.getWritableDatabase();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor c = db(uri).query(uri.getPathSegments().get(0), projection, selection,
				selectionArgs, null, null, sortOrder);
		// Ties the cursor to the URI so the notifyChange calls in the write methods below reach
		// its observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db(uri).insert(uri.getPathSegments().get(0), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// The new row id is appended to the table URI. SQLiteDatabase.insert gives -1 on failure,
		// and that value is appended the same way.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db(uri).update(uri.getPathSegments().get(0), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db(uri).delete(uri.getPathSegments().get(0), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Every table is reported as a directory type, e.g. "vnd.android.cursor.dir/notice",
		// whatever follows the first segment.
		return "vnd.android.cursor.dir/" + uri.getPathSegments().get(0);
	}
}
