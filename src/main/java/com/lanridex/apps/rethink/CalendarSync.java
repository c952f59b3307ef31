/*
 * Copies dated, unfinished tasks into the device calendar as half-hour events and removes them
 * again. syncAll does nothing unless the prefCalendarSync preference is on, and it hands each
 * unsynced task to pushEvent. pushEvent inserts the event and writes the returned event id into
 * the task's sync column. That id marks the task as synced, so later runs skip it, and
 * removeFromCalendar uses it to delete the event.
 */
package com.lanridex.apps.rethink;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarSync {
	public static void syncAll(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean enabled = prefs.getBoolean("prefCalendarSync",false);
		if (enabled) {
			DBAdapter mDbAdapter = new DBAdapter(context);
			mDbAdapter.open();
			Cursor c = mDbAdapter.getTasksWithDate();
			if (c.moveToFirst()) {
				do {
					int id = c.getInt(c.getColumnIndex(DBAdapter.KEY_ID));
					String task = c.getString(c.getColumnIndex(DBAdapter.KEY_TASK));
					String date = c.getString(c.getColumnIndex(DBAdapter.KEY_DATE));
					String time = c.getString(c.getColumnIndex(DBAdapter.KEY_TIME));
					// Date and time are stored as separate text columns; parseDate joins them and
					// reads them with the app's 12-hour pattern.
					Date dated = Common.parseDate(date, time);
					Calendar cal = Calendar.getInstance();
					cal.setTime(dated);
					pushEvent(context, mDbAdapter, id, task, cal.getTimeInMillis());
				} while (c.moveToNext());
			}
			c.close();
			mDbAdapter.close();
		}
	}

	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	public static long pushEvent(Context context, DBAdapter mDbAdapter, int id,
			String title, long startDate) {
		// A null adapter is replaced by a newly opened one, closed again before returning.
		boolean ownAdapter = mDbAdapter == null;
		if (ownAdapter) {
			mDbAdapter = new DBAdapter(context);
			mDbAdapter.open();
		}
		String addInfo = context.getResources().getString(R.string.from_rethink);
		String eventUriString;
		// The calendar provider authority depends on the SDK level: above API 8 it is
		// com.android.calendar, below that the older calendar authority.
		if (Build.VERSION.SDK_INT > 8) {
			eventUriString = "content://com.android.calendar/events";
		} else {
			eventUriString = "content://calendar/events";
		}
		ContentValues eventValues = new ContentValues();
		eventValues.put("calendar_id", 1); // id, We need to choose from our
											// mobile for primary its 1
		eventValues.put("title", title);
		eventValues.put("description", addInfo); // event description here
		long endDate = startDate + 1000 * 60 * 30; // For next 30 minutes
		eventValues.put("dtstart", startDate); // event start date
		eventValues.put("dtend", endDate);
		eventValues.put("hasAlarm", 0); // 0 for false, 1 for true
		TimeZone timeZone = TimeZone.getDefault();
		eventValues.put("eventTimezone", timeZone.getID());

		Uri eventUri;
		int eventIDx = 0;
		try {
			eventUri = context.getContentResolver().insert(Uri.parse(eventUriString),
					eventValues);
			// The provider returns a URI whose last segment is the new event id, and that id
			// becomes the task's sync value. If the insert or the parse fails, the error is only
			// logged, eventIDx stays 0 and the task stays unsynced.
			eventIDx = Integer.parseInt(eventUri.getLastPathSegment());
			mDbAdapter.setIdSync(id, eventIDx);
		} catch (Exception x) {
			Log.e("Calendar", "Error: " + x);
		}
		if (ownAdapter) mDbAdapter.close();
		return eventIDx;
	}

	public static void removeFromCalendar(Activity activity, DBAdapter mDbAdapter, int id) {
		try {
			// A sync value of 0 means no event was ever pushed, so nothing is deleted. The column
			// is reset before the delete, so the task reads as unsynced even if the delete then
			// fails.
			int eventId = mDbAdapter.getSyncId(id);
			if (eventId != 0) {
				mDbAdapter.setIdSync(id, 0);
				// The same authority pushEvent inserts under.
				Uri eventsUri = Uri.parse(Build.VERSION.SDK_INT > 8 ? "content://com.android.calendar/events" : "content://calendar/events");
				Uri eventUri = ContentUris.withAppendedId(eventsUri, eventId);
				activity.getContentResolver().delete(eventUri, null, null);
			}
		} catch (Exception x) {
			Log.e("Calendar", "Error: " + x);
		}
	}
}
