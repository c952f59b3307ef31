/*
 * Answers the app's queries for call log, contacts, SMS and calendar during tests, with one
 * in-memory SQLite table for each. install registers a single provider under all four authorities.
 * Each URI maps to its table by authority alone, so paths under com.android.contacts such as data,
 * contacts and phone_lookup all share the contacts table.
 */
package com.lanridex.apps.rethink;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test stand-in for the device's own data: call log (call_log/calls), contacts
 * (com.android.contacts: contacts/ID, phone_lookup/NUMBER and data/phones), SMS (sms) and calendar events
 * (com.android.calendar/events), held as rows in an in-memory database. Like the real providers
 * it applies projection, selection and order, sorts SMS newest first by default, and notifies
 * observers of the changed row's URI on insert and delete.
 */
public class DeviceProvider extends ContentProvider {
	SQLiteDatabase db;

	static void install() {
		ProviderInfo info = new ProviderInfo();
		// Authorities separated by semicolons register this one provider instance for all of them.
		info.authority = "call_log;com.android.contacts;sms;com.android.calendar";
		Robolectric.buildContentProvider(DeviceProvider.class).create(info);
	}

	/** A contact with one phone number, as the device's contacts hold it. */
	static void contact(long id, String name, String number) {
		ContentValues v = new ContentValues();
		// _id and contact_id both take the given id, so contacts/42 finds the row with _id 42.
		v.put("_id", id);
		v.put("contact_id", id);
		v.put("display_name", name);
		v.put("number", number);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://com.android.contacts/data"), v);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calls(_id INTEGER PRIMARY KEY, number TEXT, name TEXT, date INTEGER, duration INTEGER, type INTEGER)");
		db.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, number TEXT)");
		db.execSQL("CREATE TABLE sms(_id INTEGER PRIMARY KEY, address TEXT, type INTEGER, date INTEGER, body TEXT)");
		db.execSQL("CREATE TABLE events(_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
				+ " dtstart INTEGER, dtend INTEGER, hasAlarm INTEGER, eventTimezone TEXT)");
		return true;
	}

	static String table(Uri uri) {
		switch (uri.getAuthority()) {
			case "call_log": return "calls";
			case "sms": return "sms";
			case "com.android.calendar": return "events";
			// Any other authority, including com.android.contacts, maps to contacts.
			default: return "contacts";
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String t = table(uri);
		// phone_lookup/NUMBER picks by number, contacts/ID (a picked contact) by id.
		String first = uri.getPathSegments().size() == 2 ? uri.getPathSegments().get(0) : "";
		if (first.equals("phone_lookup") || first.equals("contacts")) {
			selection = (first.equals("phone_lookup") ? "number" : "_id") + " = ?";
			args = new String[] { uri.getLastPathSegment() };
		}
		// An order passed by the caller always takes precedence over this default.
		if (order == null && t.equals("sms")) order = "date DESC";
		return db.query(t, projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The new row id is appended to the URI inserted into; for example, an insert into data
		// that becomes row 7 notifies data/7.
		Uri row = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	/** A URI ending in a number deletes that row; otherwise the selection picks the rows. */
	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String last = uri.getLastPathSegment();
		if (last != null && last.matches("\\d+")) {
			selection = "_id = ?";
			args = new String[] { last };
		}
		int n = db.delete(table(uri), selection, args);
		// Observers are told only when rows were removed, and on the URI as given rather than once
		// per row.
		if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Unlike insert and delete, an update notifies no observers.
		return db.update(table(uri), values, selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
