/*
 * Wraps the app's SQLite database, which holds a tasks table, a networks table and a locations
 * table. A caller constructs an adapter, calls open() before any query and close() when done.
 * Methods that return a Cursor leave closing it to the caller, while the single-value getters
 * close their own. A task stores each trigger in nullable columns (date and time; lat, lng,
 * direction and radius; contact; network), so a trigger is present when its columns are non-null,
 * and unset clears it. done is 1 for a finished task, and sync holds a calendar event id, with 0
 * meaning unsynced.
 */
package com.lanridex.apps.rethink;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class DBAdapter {
	private static final String DATABASE_TABLE_NET = "networks";
	private static final String DATABASE_TABLE_LOCATIONS = "locations";
	private static final String DATABASE_TABLE = "tasks";
	/**
	 * KEY_NETWORK and KEY_NET hold the same column name; KEY_NETWORK is used with the networks
	 * table and KEY_NET with the task's network trigger.
	 */
	public static final String KEY_NETWORK = "network";
	public static final String KEY_ID = "id";
	public static final String KEY_TASK = "task";
	public static final String KEY_DATE = "date";
	public static final String KEY_TIME = "time";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LNG = "lng";
	public static final String KEY_DIRECTION = "direction";
	public static final String KEY_RADIUS = "radius";
	public static final String KEY_CONTACT = "contact";
	public static final String KEY_NET = "network";
	public static final String KEY_DATE_ADDED = "dateadded";
	public static final String KEY_TIME_ADDED = "timeadded";
	public static final String KEY_PRIORITY = "priority";
	public static final String KEY_DONE = "done";
	public static final String KEY_SYNC = "sync";
	
	public static final String KEY_NAME = "name";
	
	/**
	 * The order here sets the column indexes in every cursor returned by the task queries.
	 */
	String[] mColumns = { 
	KEY_ID,KEY_TASK,KEY_DATE,KEY_TIME,KEY_LAT,KEY_LNG,KEY_DIRECTION,
	KEY_RADIUS,KEY_CONTACT,KEY_NET,KEY_DATE_ADDED,
	KEY_TIME_ADDED,KEY_DONE,KEY_SYNC,KEY_PRIORITY
	};
	
	String[] mColumnsNet = {
			KEY_ID,KEY_NETWORK
			};
	
	String[] mColumnsLocations = {
			KEY_ID,KEY_NAME,KEY_LAT,KEY_LNG
	};

	SQLiteDatabase mDb;
	DBHelper mDbHelper;
	Context mCtx;

	public DBAdapter(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * Each open builds a new helper, and close() uses that helper, so close must only follow open.
	 */
	public DBAdapter open() throws SQLException {
		mDbHelper = new DBHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}
	
	/**
	 * Each *Set flag decides whether its trigger columns are written. An unset trigger leaves
	 * those columns NULL, which the trigger queries below rely on. Returns the new row id, or -1
	 * if the insert fails.
	 */
	public long createTask(String task, boolean dateSet,
			String date, boolean timeSet, String time,
			boolean locationSet, double lat, double lng,
			int direction, double radius, boolean contactSet, long contact,
			boolean netSet, String network,
			String dateAdded, String timeAdded,
			int done, int sync, int priority) {
		ContentValues initialValues = new ContentValues();
	    initialValues.put(KEY_TASK, task);
	    if (dateSet){
	    	initialValues.put(KEY_DATE, date);
	    }
	    if (timeSet){
	    	initialValues.put(KEY_TIME, time);
	    }
	    if (locationSet) {
		    initialValues.put(KEY_LAT, lat);
		    initialValues.put(KEY_LNG, lng);
		    initialValues.put(KEY_DIRECTION, direction);
		    initialValues.put(KEY_RADIUS, radius);
	    }
	    if (contactSet) {
	    	initialValues.put(KEY_CONTACT, contact);
	    }
	    if (netSet) {
	    	initialValues.put(KEY_NET, network);
	    }
	    initialValues.put(KEY_DATE_ADDED, dateAdded);
	    initialValues.put(KEY_TIME_ADDED, timeAdded);
	    initialValues.put(KEY_DONE, done);
	    initialValues.put(KEY_SYNC, sync);
	    initialValues.put(KEY_PRIORITY, priority);
	    return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean deleteTask(long rowId) {
		// True only when a row was removed, so an unknown id gives false.
		return mDb.delete(DATABASE_TABLE, KEY_ID + " = " + rowId, null) > 0;
	}

	/**
	 * Finished tasks (done = 1) come first, because done sorts descending.
	 */
	public Cursor fetchAllTasks() {
		// Times are 12-hour text ("hh:mm a"), so the AM/PM marker sorts first, and '12:' becomes
		// '00:' to sort 12:xx before 01:xx, e.g. "12:30 AM" sorts as "00:30 AM".
		return mDb.query(DATABASE_TABLE, mColumns, null, null, null, null,
				KEY_DONE + " DESC, " + KEY_DATE_ADDED + " ASC, SUBSTR(" + KEY_TIME_ADDED + ",-2) ASC, REPLACE(" + KEY_TIME_ADDED + ",'12:','00:') ASC");
	}
	
	/**
	 * Lower priority values come first within each done group.
	 */
	public Cursor fetchAllTasksByPriority() {
		return mDb.query(DATABASE_TABLE, mColumns, null, null, null, null,
				KEY_DONE + " DESC, " + KEY_PRIORITY + " ASC");
	}

	public Cursor fetchAllUnfinishedTasks() {
		// done <> 1 also leaves out rows whose done is NULL, since a comparison with NULL is never
		// true in SQL.
		return mDb.query(DATABASE_TABLE, mColumns, KEY_DONE +"<> 1", null, null,
				null, KEY_DATE_ADDED + " ASC, SUBSTR(" + KEY_TIME_ADDED + ",-2) ASC, REPLACE(" + KEY_TIME_ADDED + ",'12:','00:') ASC");
	}
	
	public Cursor fetchAllUnfinishedTasksByPriority() {
		return mDb.query(DATABASE_TABLE, mColumns, KEY_DONE +"<> 1", null, null,
				null, KEY_PRIORITY + " ASC");
	}

	public Cursor fetchTask(long rowId) {
		return mDb.query(DATABASE_TABLE, mColumns, KEY_ID + " = " + rowId, null,
				null, null, null);
	}
	
	public Cursor fetchNetworks() {
		return mDb.query(DATABASE_TABLE_NET, mColumnsNet, null, null, null, null, null);	
	}
	
	public boolean clearNetworks() {
		return mDb.delete(DATABASE_TABLE_NET, null, null) > 0;
	}
	
	public long createNetwork(String network_name) {
		ContentValues initialValues = new ContentValues();
	    initialValues.put(KEY_NETWORK, network_name);
	    return mDb.insert(DATABASE_TABLE_NET, null, initialValues);
	}
	
	public Cursor fetchLocations() {
		return mDb.query(DATABASE_TABLE_LOCATIONS, mColumnsLocations, null, null, null, null, null);
	}
	
	public long createLocation(String name, double lat, double lng) {
		ContentValues initialValues = new ContentValues();
	    initialValues.put(KEY_NAME, name);
	    initialValues.put(KEY_LAT, lat);
	    initialValues.put(KEY_LNG, lng);
	    return mDb.insert(DATABASE_TABLE_LOCATIONS, null, initialValues);
	}

	
	public boolean deleteLocation(int id) {
		return mDb.delete(DATABASE_TABLE_LOCATIONS, KEY_ID + " = " + id, null) > 0;		
	}
	
	/**
	 * Returns {lat, lng}; the id must exist, because the cursor is read without checking the
	 * result of moveToFirst.
	 */
	public double[] getLocationCoords(int id) {
		double[] coords = new double[2];
		String[] c = {KEY_LAT,KEY_LNG};
		Cursor ci = mDb.query(DATABASE_TABLE_LOCATIONS, c, KEY_ID + " = " + id, null, null, null, null);
	    ci.moveToFirst();
	    coords[0] = ci.getDouble(0);
	    coords[1] = ci.getDouble(1);
	    ci.close();
	    return coords;
	}
	
	/**
	 * The contact id is bound as a string parameter; the column's integer affinity makes SQLite
	 * compare it as a number.
	 */
	public Cursor getTasksWithContactId(String contactId) {
		return mDb.query(DATABASE_TABLE, mColumns, "contact = ? AND " + KEY_DONE +"<>1", new String[] { contactId }, null, null, null);
	}
	
	public Cursor getTasksWithSSID(String ssid) {
		return mDb.query(DATABASE_TABLE, mColumns, "network = ? AND " + KEY_DONE +"<>1", new String[] { ssid }, null, null, null);
	}
	
	/**
	 * Only lat decides whether a location trigger is present, since createTask and unset write or
	 * clear all four location columns together.
	 */
	public Cursor getTasksWithLocation() {
		return mDb.query(DATABASE_TABLE, mColumns, KEY_LAT +" not NULL AND " + KEY_DONE +"<>1", null, null, null, null);
	}
	
	public int getTasksWithLocationCount() {
		Cursor c = getTasksWithLocation();
		int count = c.getCount();
		c.close();
		return count;
	}
	
	public String getTaskWithID(int editedId) {
		String[] c = {KEY_TASK};
	    Cursor ci = mDb.query(DATABASE_TABLE, c, KEY_ID + " = " + editedId, null, null, null, null);
	    ci.moveToFirst();
	    String task = ci.getString(ci.getColumnIndex(KEY_TASK));
	    ci.close();
	    return task;
	}
	
	public String[] getCreationDateTime(int id) {
		String[] ret = new String[2];
		String[] c = {KEY_DATE_ADDED,KEY_TIME_ADDED};
	    Cursor ci = mDb.query(DATABASE_TABLE, c, KEY_ID + " = " + id, null, null, null, null);
	    ci.moveToFirst();
	    ret[0] = ci.getString(ci.getColumnIndex(KEY_DATE_ADDED));
	    ret[1] = ci.getString(ci.getColumnIndex(KEY_TIME_ADDED));
	    ci.close();
		return ret;
	}
	
	public void setIdDone(int id, int done) {
		ContentValues initialValues = new ContentValues();
	    initialValues.put(KEY_DONE, done);
	    mDb.update(DATABASE_TABLE, initialValues, KEY_ID + " = " + id, null);
	}
	
	/**
	 * Finds a contact's display name through its phone rows, so a contact with no phone number
	 * yields an empty string; the finally block closes the cursor on both returns.
	 */
	public static String getNameWithId(Context context, long id) {
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	    String[] projection = new String[] {
	        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
	    };
	    String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
	    String[] selectionArgs = {
	            Long.toString(id)
	    };
	    String sortOrder = null;

	    final Cursor phonesCursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
	    try {
	    	if (phonesCursor.moveToFirst()) {
	    		return phonesCursor.getString(0);
	    	} else {
	    		return "";
	    	}
	    } finally {
	    	phonesCursor.close();
	    }
	}
	
	/**
	 * These are the candidates for calendar sync: dated, not yet synced and not finished. A task
	 * with a time but no date is left out.
	 */
	public Cursor getTasksWithDate() {
		return mDb.query(DATABASE_TABLE, mColumns, 
						KEY_DATE +" not NULL AND " + 
						KEY_SYNC +"=0 AND " + 
						KEY_DONE +"<>1"
						, null, null, null, null);
	}
	
	public void setIdSync(int id, int sync) {
		ContentValues initialValues = new ContentValues();
	    initialValues.put(KEY_SYNC, sync);
	    mDb.update(DATABASE_TABLE, initialValues, KEY_ID + " = " + id, null);
	}
	
	/**
	 * Returns the stored calendar event id, or 0 when the task is unsynced; the task id must
	 * exist.
	 */
	public int getSyncId(int taskId) {
		String[] c = {DBAdapter.KEY_SYNC};
	    Cursor ci = mDb.query(DATABASE_TABLE, c, KEY_ID + " = " + taskId, null, null, null, null);
	    ci.moveToFirst();
	    int sId = ci.getInt(0);
	    ci.close();
	    return sId; 
	}
	
	/**
	 * Clears only the columns of the given trigger and leaves the others. Any other trigger code
	 * leaves the values empty, which SQLiteDatabase.update rejects with an exception.
	 */
	public void unset(int trigger, int id) {
		ContentValues initialValues = new ContentValues();
		switch (trigger) {
			case Common.TRIGGER_TIME:
				initialValues.putNull(KEY_DATE);
			    initialValues.putNull(KEY_TIME);
			    break;
			case Common.TRIGGER_LOCATION:
				initialValues.putNull(KEY_LAT);
			    initialValues.putNull(KEY_LNG);
			    initialValues.putNull(KEY_RADIUS);
			    initialValues.putNull(KEY_DIRECTION);
			    break;
			case Common.TRIGGER_CONTACT:
				initialValues.putNull(KEY_CONTACT);
			    break;
			case Common.TRIGGER_NETWORK:
				initialValues.putNull(KEY_NET);
			    break;
		}
	    mDb.update(DATABASE_TABLE, initialValues, KEY_ID + " = " + id, null);
	}
	
	public int getCount() {
		// Counts every task, finished or not.
		Cursor c = mDb.rawQuery("select count(*) from tasks", null);
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}
	
	public boolean updateTaskPriority(long id, int priority) {
        ContentValues args = new ContentValues();
        args.put(KEY_PRIORITY, priority);
        return mDb.update(DATABASE_TABLE, args, KEY_ID + " = " + id, null) > 0;
    }
	
	/**
	 * Cycles the priority through 0 to 5 and back to 0: 2 becomes 3, and 5 or anything higher
	 * becomes 0. A missing task reads as 0 and would get 1, but the update matches no row and
	 * returns false.
	 */
	public boolean updateTaskPriority(int id) {
        int priority = getTaskPriority(id);
        if (priority < 5) {
        	priority ++;
        } else {
        	priority = 0;
        }
        ContentValues args = new ContentValues();
        args.put(KEY_PRIORITY, priority);
        return mDb.update(DATABASE_TABLE, args, KEY_ID + " = " + id, null) > 0;
    }
	
	/**
	 * A missing task gives 0.
	 */
	public int getTaskPriority(int id) {
		int priority = 0; 
		String[] c = {KEY_PRIORITY};
	    Cursor ci = mDb.query(DATABASE_TABLE, c, KEY_ID + " = " + id, null, null, null, null);
	    if (ci.moveToFirst()) {
	    	priority = ci.getInt(ci.getColumnIndex(KEY_PRIORITY)); 
	    }
	    ci.close();
	    return priority;
	}
}
