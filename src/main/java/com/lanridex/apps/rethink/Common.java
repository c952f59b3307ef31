/*
 * Shared helpers for the trigger side of the app: showing a task as a status-bar notification,
 * setting a wake-up alarm for a task's date and time, parsing the stored date and time text, and
 * restarting the trigger service. The TRIGGER_* codes are the values DBAdapter.unset switches on
 * and the trigger passed to ActivityDisplayTask. The last built Notification and the running
 * service Intent are kept in static fields shared across calls.
 */
package com.lanridex.apps.rethink;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Common {
	static SharedPreferences sharedPrefs;
	
	static final int REQUEST_LOCATION = 1;
	static final int REQUEST_CONTACT = 2;
	static final int REQUEST_NETWORK = 3;
	static final int REQUEST_COLOR = 4;
	static final int REQUEST_TIME = 0;
	
	static final int TRIGGER_LOCATION = 1;
	static final int TRIGGER_CONTACT = 2;
	static final int TRIGGER_NETWORK = 3;
	static final int TRIGGER_TIME = 0;
	
	static Intent service = null;
	static Notification noti;

	@SuppressLint("NewApi")
	public static void displayNotification(Context context, Task t, int trigger) {
		if (t != null && context != null) {
			final int taskId = t.id;
			final String msg = t.description;
			
			// Open on click
			final Intent displayIntent = new Intent(context, ActivityDisplayTask.class);
			displayIntent.putExtra("task",t);
			displayIntent.putExtra("trigger",trigger);
			displayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The task id is the request code, so each task gets its own PendingIntent.
			// FLAG_UPDATE_CURRENT puts this task and trigger into one that is still pending.
			final PendingIntent pIntent = PendingIntent.getActivity(context, taskId, displayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Notification icon in status bar
			noti = new Notification(R.drawable.status_icon, context.getResources().getString(R.string.rethink_noti), System.currentTimeMillis());
			noti.setLatestEventInfo(context, context.getResources().getString(R.string.rethink_noti), msg,pIntent);
			sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			
			// Vibrate depending on user settings
			if(sharedPrefs.getBoolean("prefVibrate", false)) {
				noti.vibrate = new long[] {500, 200, 200, 500};
			}
			
			// Get audio resource string
			noti.sound = Uri.parse(sharedPrefs.getString("prefAudio",""));
			
			// Notification flags
			if (sharedPrefs.getBoolean("prefAnnoyMe",false)) {
				noti.flags |= Notification.FLAG_INSISTENT; // Cause the audio to repeat until notification dismissed
			} else {
				noti.flags |= Notification.FLAG_AUTO_CANCEL; // Cancel the notification after it's clicked
			}
			
			// The notification id is the task id, so a second notification for the same task
			// replaces the first instead of stacking.
			final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);		

			// Display notification
			notificationManager.notify(taskId, noti);
		}
	}
	
	public static void scheduleTask(Context context, long id, String date, String time) {
		AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Both date and time must be non-empty; a task with only one of them gets no alarm.
		if(date != null && date.compareTo("") != 0 && time != null && time.compareTo("") != 0) {
			// Parse date and time into long
			Date dated = parseDate(date, time);
			Calendar cal = Calendar.getInstance();
			cal.setTime(dated);
			// A time already past is never scheduled, so old tasks do not fire at once.
			if ((cal.getTimeInMillis()-System.currentTimeMillis()) >0) {
				// Register alarm to fire on next time and date
				Intent alarmIntent = new Intent(context, OnAlarmReceiver.class);
				alarmIntent.putExtra("id",id);
				// The request code is the task id cast to int, so rescheduling a task builds a
				// matching PendingIntent, and AlarmManager replaces the earlier alarm instead of
				// adding one.
				PendingIntent pi = PendingIntent.getBroadcast(context, (int) id, alarmIntent, 0);
				mgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
			}
		}
	}
	
	public static Date parseDate(String date, String time) {
		String combined = date + " " + time;
		// The pattern accepts unpadded month, day, hour and minute followed by an AM/PM marker, so
		// "9:05 PM" and "9:5 PM" both read as 21:05. Locale.UK ties the marker parsing to one
		// locale instead of the device's; text that does not fit returns null after the stack
		// trace is printed.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d h:m aa", Locale.UK);
		Date dated = null;
		try {
			dated = format.parse(combined);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dated;
	}
	
	public static void startService(Context context, int loc) {
		// Only one service Intent is tracked: an earlier one is stopped before a new one starts
		// carrying the loc_int extra.
		if (service != null) {
			context.stopService(service);
		}
		service = new Intent(context, TriggerService.class);
		service.putExtra("loc_int",loc);
		context.startService(service);
	}
}
