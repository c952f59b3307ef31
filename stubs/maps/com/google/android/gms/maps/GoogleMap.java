// Stand-in for the Google Maps Android API (not served by any registry). No map is rendered: the
// map keeps what is drawn on it (circles, markers), where its camera points, and the long-click
// listener, which a caller fires as a long press on the map would.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public final List<CircleOptions> circles = new ArrayList<CircleOptions>();
	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	public CameraUpdate camera;
	public OnMapLongClickListener onMapLongClickListener;
	public boolean myLocationEnabled;

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public void clear() {
		circles.clear();
		markers.clear();
	}

	/**
	 * Returns nothing here; the real map returns the drawn Circle.
	 */
	public void addCircle(CircleOptions options) {
		circles.add(options);
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	/**
	 * Only records the move; the real map animates over time.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	/**
	 * No permission check here; the real map throws SecurityException without location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}
}
