// Stand-in for the Google Maps Android API (not served by any registry): a camera move, kept as
// the point and zoom it goes to. Only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Unlike the real, opaque class, this exposes target and zoom.
 */
public final class CameraUpdate {
	public final LatLng target;
	public final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
