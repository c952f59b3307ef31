package com.lanridex.apps.rethink;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The contacts provider (authority com.android.contacts) for the tests: the contacts table behind
 * Contacts.CONTENT_URI and its /ID rows, and the phone rows behind Phone.CONTENT_URI, in an
 * in-memory SQLite database, so selections work as on a device.
 */
public class FakeContacts extends ContentProvider {
	SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT)");
		return true;
	}

	void add(long id, String name, String phone) {
		db.execSQL("INSERT INTO contacts VALUES (?, ?)", new Object[] { id, name });
		db.execSQL("INSERT INTO phones (contact_id, display_name, data1) VALUES (?, ?, ?)", new Object[] { id, name, phone });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		String table = uri.getPathSegments().get(0);
		if (table.equals("data") && "phones".equals(uri.getLastPathSegment())) {
			return db.query("phones", projection, selection, args, null, null, sort);
		}
		if (!table.equals("contacts")) throw new IllegalArgumentException("no such table: " + uri);
		if (uri.getPathSegments().size() > 1) {
			selection = "_id = " + Long.parseLong(uri.getLastPathSegment()) + (selection == null ? "" : " AND (" + selection + ")");
		}
		return db.query("contacts", projection, selection, args, null, null, sort);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}
}
