/*
 * On each broadcast, registers both location listeners with zero minimum time and distance, so the
 * next fix from either provider reaches its LocationReceiver. The listener pair is built once per
 * process in a static field, and later alarms reuse the same objects.
 */
package com.lanridex.apps.rethink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * Fired by TriggerService's repeating alarm. Asks both providers for a fix; each LocationReceiver
 * removes its own listener once its fix has been checked.
 */
public class CheckLocation extends BroadcastReceiver {
	static LocationReceiver[] mLocationListenersCL;
	static LocationManager mLocationManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		if (mLocationListenersCL == null) {
			mLocationListenersCL = new LocationReceiver[]{
					new LocationReceiver(context.getApplicationContext(), LocationManager.GPS_PROVIDER),
					new LocationReceiver(context.getApplicationContext(), LocationManager.NETWORK_PROVIDER)
			};
		}
		// Requesting updates again with the same listener object replaces its earlier registration
		// instead of adding a second one.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListenersCL[0]);
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListenersCL[1]);
	}
}
