/*
 * Reminds the user of tasks linked to the other party of the latest call each time the call log
 * changes. onChange reads the newest call entry and finds every contact id that owns its number.
 * It then shows a notification for each unfinished task whose contact column matches one of those
 * ids. It opens its own database connection for each change and closes it again.
 */
package com.lanridex.apps.rethink;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.util.HashSet;
import java.util.Set;

class CallLogObserver extends ContentObserver{
	DBAdapter mDbAdapter;
	Context mContext;
	
    public CallLogObserver(Context context, Handler handler) {
        super(handler);
        mContext = context;
    }

    @Override
    public void onChange(boolean bSelfChange) {
        super.onChange(bSelfChange);

        final String[] projection=new String[]{
           CallLog.Calls._ID,CallLog.Calls.CACHED_NAME,CallLog.Calls.DATE,CallLog.Calls.DURATION,
           CallLog.Calls.NUMBER,CallLog.Calls.TYPE
        };
        // Sorting by date descending puts the most recent call in the first row; column 4 is
        // NUMBER in the projection order above.
        final String order = CallLog.Calls.DATE + " DESC";
        Cursor c = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, order);
        
        if(c.moveToNext()){
        	String callTarget = c.getString(4);
        	mDbAdapter = new DBAdapter(mContext);
    		mDbAdapter.open();
        	// One number can belong to several contacts, so each matching contact id is checked,
        	// and the set holds each id once.
        	Set<String> callerIds = getIdWithNumber(callTarget);
        	for (String callerId : callerIds) {
        		if (callerId != "" && callerId != null) {
	        		Cursor ci = mDbAdapter.getTasksWithContactId(callerId);
	        		if (ci.moveToFirst()) {
	        			do {
	        				Task t = new Task(ci);
	        				Common.displayNotification(mContext, t, Common.TRIGGER_CONTACT);
	        			} while (ci.moveToNext());
	        		}
	        		ci.close();
        		}
        	}
        	mDbAdapter.close();
        }
        c.close();
    }
    
    private Set<String> getIdWithNumber(String number){
        //Set to hold all the contact Ids
        final Set<String> numbers=new HashSet<String>();
        // The number is URI-encoded because it is appended as a path segment and may contain
        // characters such as '+' or '#'.
        final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        final String[] projection = new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}; 
        final String sortOrder=null;
        final Cursor result = mContext.getContentResolver().query(uri, projection, null, null, sortOrder);
        if (result.moveToFirst()){
        	do {
        		numbers.add(result.getString(0));
        	} while (result.moveToNext());
        }
        result.close();
        return numbers;
    }
}
