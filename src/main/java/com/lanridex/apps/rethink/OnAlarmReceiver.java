/*
 * Handles a time alarm broadcast. It reads the task id from the "id" extra, loads that task from
 * the database and shows its time-triggered notification; if no row matches, nothing is shown.
 */
package com.lanridex.apps.rethink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

public class OnAlarmReceiver extends BroadcastReceiver {
	
	DBAdapter mDbAdapter;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mDbAdapter = new DBAdapter(context);
    	mDbAdapter.open();
    	
    	Bundle bundle = intent.getExtras();
		long id = bundle.getLong("id");
		Cursor task = mDbAdapter.fetchTask(id);
		if (task.moveToFirst()) {
			Task t = new Task(task);
			Common.displayNotification(context, t, Common.TRIGGER_TIME);
		}
		task.close();
		
		mDbAdapter.close();
	}
}
