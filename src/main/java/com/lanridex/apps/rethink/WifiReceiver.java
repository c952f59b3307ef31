/*
 * Reacts to network state broadcasts. When the change is on Wi-Fi and Wi-Fi is connected, it reads
 * the current SSID with quote characters removed and shows a network-trigger notification for each
 * task stored with that SSID. A DBAdapter is opened and closed within each onReceive call.
 */
package com.lanridex.apps.rethink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WifiReceiver extends BroadcastReceiver {
	DBAdapter mDbAdapter;
	String ssid;

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("AAA","rvdc net trigger");
        mDbAdapter = new DBAdapter(context);
        mDbAdapter.open();
		
		NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		// Only Wi-Fi changes are handled. The connection check below uses the current Wi-Fi state
		// from ConnectivityManager rather than the info carried by the broadcast.
		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
			ConnectivityManager myConnManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo myNetworkInfo = myConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        WifiManager myWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	        // Define WifiInfo object and grab info about Wifi connectivity.
	        WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
	        if (myNetworkInfo.isConnected()) {
	        	ssid = myWifiInfo.getSSID();
				// getSSID may wrap the name in double quotes; stripping both quote types lets it
				// match SSIDs stored without them.
				ssid = ssid.replace("\"", "");
				ssid = ssid.replace("'", "");
                Cursor tasks = mDbAdapter.getTasksWithSSID(ssid);
                if (tasks.moveToFirst()) {
                    do {
                    		// Each matching row becomes a full Task, so the notification receives
                    		// its description and trigger fields.
                    		Task t = new Task(tasks);
                    		Common.displayNotification(context, t, Common.TRIGGER_NETWORK);
                    } while (tasks.moveToNext());
                }
                tasks.close();				
	        }
		}
		mDbAdapter.close();
	}
}
