/*
 * Shows a task's notification again when a snooze broadcast fires, using the task and trigger
 * carried in the intent extras; without extras, it passes a null task and trigger 0.
 */
package com.lanridex.apps.rethink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PostSnoozeReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Task task = null;
		int trigger = 0;
		
		Bundle bundle = intent.getExtras();
        if (bundle != null) {
            task = bundle.getParcelable("task");
            trigger = bundle.getInt("trigger");
        }
        
		Common.displayNotification(context, task, trigger);
	}
}
