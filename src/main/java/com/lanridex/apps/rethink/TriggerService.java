/*
 * Sets up every trigger source for tasks each time the service is started. It syncs calendar
 * events, schedules alarms for unfinished tasks, arms location checking, and registers call-log,
 * SMS and Wi-Fi listeners. onStartCommand opens a DBAdapter that the trigger methods query, so
 * they must run before it is closed at the end. The GPS and network location listeners live in the
 * static ActivityList.mLocationListeners array (index 0 GPS, index 1 network), shared by
 * locationTrigger and onDestroy. The observers and the Wi-Fi receiver are registered at most once
 * per service instance and released in onDestroy.
 */
package com.lanridex.apps.rethink;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.util.Log;

public class TriggerService extends Service {
	ContentResolver contentResolver;
	ContentObserver m_CalllogObserver;
	ContentObserver m_SMSObserver;
	Handler handler;
	DBAdapter mDbAdapter;
	WifiReceiver mWifiReceiver;
	SharedPreferences.OnSharedPreferenceChangeListener listener;
	/**
	 * Location check period in milliseconds; 0 makes locationTrigger use live location updates
	 * instead of an alarm.
	 */
	long locInterval = 300000; // 5 minutes

	/**
	 * Minimum distance passed to location update requests; 0 asks for updates regardless of
	 * movement.
	 */
	private float LOCATION_DISTANCE=0;
	private LocationManager mLocationManager = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    super.onStartCommand(intent, flags, startId);
	    mDbAdapter = new DBAdapter(this);
		mDbAdapter.open();

		// Created once and kept in a static field, so later starts and onDestroy remove the same
		// listener objects that were registered.
		if (ActivityList.mLocationListeners == null){
			ActivityList.mLocationListeners=new LocationReceiver[]{
                    new LocationReceiver(this,LocationManager.GPS_PROVIDER),
                    new LocationReceiver(this,LocationManager.NETWORK_PROVIDER)
            };
		}

	    // Set the update interval to be what the preferences are or passed in
	    if (intent != null){
	    	// A non-null intent with extras sets the interval from "loc_int", and getInt returns 0
	    	// if that key is absent, which selects live updates. An intent without extras keeps
	    	// the current value. A null intent, as when the system restarts this sticky service,
	    	// falls back to the stored preference, default 300000 ms.
	    	Bundle extras = intent.getExtras();
	    	if (extras != null) {
	    		locInterval = extras.getInt("loc_int");
	    	}
	    } else {
	    	locInterval = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("prefLocationFrequency", "300000"));
	    }
	    
	    // Auto add events from calendar
	    syncCalendar();
	    
	    // Add alarm for all unfinished time tasks
	    timeTrigger();
	    
	    // Add location change listener / alarm
		locationTrigger();
		
		// Add observers for calls and texts
		contactTrigger();
	    
		networkTrigger();

	    mDbAdapter.close();

	    // START_STICKY asks the system to recreate the service after it is killed, which can
	    // arrive with a null intent, handled by the branch above.
	    return START_STICKY;
	}

	private void syncCalendar(){
		CalendarSync.syncAll(this);
	}

	// TIME TRIGGERS
	public void timeTrigger(){
		// Columns are read by position (0 as id, 2 as date, 3 as time), so this depends on the
		// column order returned by fetchAllUnfinishedTasks.
		Cursor times = mDbAdapter.fetchAllUnfinishedTasks();

	    if (times.moveToFirst()) {
	        do {
		        int id = times.getInt(0);
		        String date = times.getString(2);
		        String time = times.getString(3);
		        
		        Common.scheduleTask(this, id, date, time);
	        } while (times.moveToNext());
	    }
	    times.close();
	}
	
	// LOCATION TRIGGERS	
	private void locationTrigger() {
		Log.wtf("---------","Called locationTrigger");
		// Repeating alarm to check stored locations
		Intent i = new Intent(this,CheckLocation.class);		
		// A fixed request code with the same intent yields a matching PendingIntent on each call,
		// which lets cancel remove an alarm set by an earlier start.
		PendingIntent pi = PendingIntent.getBroadcast(this, 129001, i, 0);	
	    AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
	    
		// And update when they come in if interval set to 0 with Location Listeners
		mLocationManager=(LocationManager)getApplicationContext().getSystemService(LOCATION_SERVICE);
	    
	    // Live mode needs both a zero interval and at least one task with a location. Otherwise
	    // the listeners are removed and a repeating wakeup alarm fires CheckLocation every
	    // locInterval ms starting now; for example, 300000 gives roughly every five minutes, since
	    // the timing is inexact.
	    if (locInterval==0 && mDbAdapter.getTasksWithLocationCount()!=0){ // Immediate
	    		// Cancel old alarm
	    		alarmManager.cancel(pi);
	    		mLocationManager.requestLocationUpdates(
	        	LocationManager.GPS_PROVIDER,0,LOCATION_DISTANCE,ActivityList.mLocationListeners[0]);
	           mLocationManager.requestLocationUpdates(
	              LocationManager.NETWORK_PROVIDER,0,LOCATION_DISTANCE,ActivityList.mLocationListeners[1]);
	    } else { // Delayed
	    	// Cancel new locations updates
	    	mLocationManager.removeUpdates(ActivityList.mLocationListeners[0]);
	    	mLocationManager.removeUpdates(ActivityList.mLocationListeners[1]);
	    	// Set new alarm
	        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), locInterval, pi);
	    }	    
	    Log.wtf("---------","Loc:"+locInterval);	    
	}
	
	private void contactTrigger() {
		// Registered once; a later start command keeps them, and onDestroy releases them.
		if (m_CalllogObserver != null) return;
		contentResolver = this.getContentResolver();
		handler = new Handler();
		m_CalllogObserver = new CallLogObserver(this,handler);
		m_SMSObserver = new SMSObserver(this,handler);
		contentResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, m_CalllogObserver);
		contentResolver.registerContentObserver(Uri.parse("content://sms/"), true, m_SMSObserver);
	}

	private void networkTrigger() {
		// Keeps one receiver per service instance, so a repeat start doesn't register a second
		// one.
		if (mWifiReceiver != null) return;
		mWifiReceiver = new WifiReceiver();
		registerReceiver(mWifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDbAdapter.close();
		if (mLocationManager != null) {
			// Each removal is wrapped separately, so a failure on one listener doesn't stop the
			// other from being removed.
			for (int i = 0; i < ActivityList.mLocationListeners.length; i++) {
				try {
					mLocationManager.removeUpdates(ActivityList.mLocationListeners[i]);
				} catch (Exception ex) {
					Log.i("Location Destroy", "fail to remove location listners, ignore", ex);
				}
			}
		}
		// contentResolver is set only by contactTrigger, so this skips unregistering when the
		// observers were never registered.
		if (contentResolver != null) {
			contentResolver.unregisterContentObserver(m_CalllogObserver);
			contentResolver.unregisterContentObserver(m_SMSObserver);
		}
		if (mWifiReceiver != null) {
			unregisterReceiver(mWifiReceiver);
		}
	}
}
