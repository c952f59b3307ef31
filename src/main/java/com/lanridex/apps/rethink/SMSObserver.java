package com.lanridex.apps.rethink;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;

class SMSObserver extends ContentObserver {
 
	Context mContext;
	DBAdapter mDbAdapter;
	Cursor c;
 
	/**
	 * The handler goes to ContentObserver, which uses it to decide the thread that onChange runs
	 * on.
	 */
	public SMSObserver(Context c, Handler handler) {
		super(handler);
		mContext = c;
	}
 
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
 
		Uri uriSMSURI = Uri.parse("content://sms/");
		c = mContext.getContentResolver().query(uriSMSURI, null, null, null, null);
 
		// Only the first row of the result is examined for each change; with no message left there
		// is nothing to check.
		if (!c.moveToNext()) {
			c.close();
			return;
		}
 
		// TYPE = 2 sent, TYPE = 1 inbox
		int type = Integer.valueOf(c.getString(c.getColumnIndex("type")));
 
		if(type == 1 || type == 2)
		{
			String strAddress = c.getString(c.getColumnIndex("address"));
			Log.wtf("---------------", "sms Address: " + strAddress);
			
			// A new adapter is opened on every qualifying change and closed only after all
			// matching contact ids have been walked.
			mDbAdapter = new DBAdapter(mContext);
			
			mDbAdapter.open();
			
			Cursor allNamesCursor = getIdWithNumber(strAddress);
			
			if (allNamesCursor.moveToFirst()){
	            do {
	            	
	                String id = allNamesCursor.getString(0);
	                Cursor cursor = mDbAdapter.getTasksWithContactId(id);
	                
	            	if (cursor.moveToFirst()) {
	        			do {
	        				Task current_task = new Task(cursor);
	        				Common.displayNotification(mContext, current_task, Common.TRIGGER_CONTACT);
	        			} while (cursor.moveToNext());
	                }
	            	cursor.close();
	                
	            } while (allNamesCursor.moveToNext());
	        }
	        allNamesCursor.close();
			mDbAdapter.close();
		}
 
		c.close();
	}
	
	/**
	 * Uri.encode keeps characters such as + or spaces inside one path segment of the lookup URI.
	 * Only _ID is requested, which is why onChange reads column 0.
	 */
	private Cursor getIdWithNumber(String number) {
		Uri challengedUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		String[] neededColumns = new String[] { ContactsContract.PhoneLookup._ID };
	 
		return mContext.getContentResolver().query(challengedUri, neededColumns, null, null, null); 
	}
}
