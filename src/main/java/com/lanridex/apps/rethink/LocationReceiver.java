/*
 * Checks each location update against every task that has a stored location, and raises a
 * notification when the device comes within that task's radius. Task ids that have already been
 * notified are kept in a static set shared by all receivers in the process, so a task fires at
 * most once while the process lives. After a match, it may stop the continuous listeners held by
 * ActivityList. After any update, it unregisters this provider's listener held by CheckLocation.
 */
package com.lanridex.apps.rethink;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

class LocationReceiver implements LocationListener {
	Location lastLocation;
	String provider;
	
	DBAdapter mDbAdapter = null;
	Task t;
	double lat;
	double lng;
	double radius;
	float[] distance;
	
	Context mContext;
	
	/**
	 * Created by the first receiver and shared by every later one; nothing here clears it.
	 */
	static Set<Integer> notifiedSet = null;

	public LocationReceiver(Context context, String _provider) {
		mContext = context;
		provider = _provider;
		if (notifiedSet == null) {
			notifiedSet = new HashSet<Integer>();
		}
	}

	@Override
	public void onLocationChanged(Location currentLocation) {
		Log.e("AAA", "GOT LOCATION " + currentLocation.getLatitude() + " - " + currentLocation.getLongitude());

		// A new database connection is opened for each update and closed once the cursor has been
		// walked.
		mDbAdapter = new DBAdapter(mContext);
		mDbAdapter.open();

		Cursor tasks = mDbAdapter.getTasksWithLocation();

		if (tasks.moveToFirst()) {
			do {
				t = new Task(tasks);
				lat = t.lat;
				lng = t.lng;
				radius = t.radius;

				distance = new float[1];
				// distanceBetween writes the distance in meters into distance[0], which is then
				// compared directly against the task's radius.
				Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), lat, lng, distance);
				
				Log.e("AAA", "distance is " + distance[0] + " and radius is " + radius);

				if (distance[0] <= radius && notifiedSet.contains(t.id) == false) {
					Common.displayNotification(mContext, t, Common.TRIGGER_LOCATION);
					
					notifiedSet.add(t.id);
					
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
					// The preference is stored as a string with a default of "300000"; a value of
					// 0 is the case that stops further updates below.
					long interval = Integer.parseInt(sharedPrefs.getString("prefLocationFrequency", "300000"));
					// Both ActivityList listeners are removed only when this is the single located
					// task and the interval is 0, since no other task is left to watch.
					if ((tasks.getCount() == 1) && (interval == 0)) {
						Log.e("AAA", "cancelling further continuous updates");
						LocationManager mLocationManager = (LocationManager) mContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
						
						mLocationManager.removeUpdates(ActivityList.mLocationListeners[0]);
						mLocationManager.removeUpdates(ActivityList.mLocationListeners[1]);
					}
				}
			} while (tasks.moveToNext());
		}
		tasks.close();
		mDbAdapter.close();

		lastLocation = currentLocation;

		//for location check
		if (CheckLocation.mLocationListenersCL != null) {
			// Each receiver removes only the CheckLocation listener for its own provider: index 0
			// for GPS and index 1 for network.
			if (provider == LocationManager.GPS_PROVIDER) { 
				Log.e("AAA", "unregistering gps");
				CheckLocation.mLocationManager.removeUpdates(CheckLocation.mLocationListenersCL[0]);
			} else if (provider == LocationManager.NETWORK_PROVIDER) { 
				Log.e("AAA", "unregistering network");
				CheckLocation.mLocationManager.removeUpdates(CheckLocation.mLocationListenersCL[1]);
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.e("LocationRecevier", "onProviderDisabled: " + provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.e("LocationRecevier", "onProviderEnabled: " + provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.e("LocationRecevier", "onStatusChanged: " + provider);
	}
}
