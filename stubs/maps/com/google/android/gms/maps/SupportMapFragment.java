// Stand-in for the Google Maps Android API (not served by any registry): a support Fragment, so a
// layout's <fragment class="...SupportMapFragment"> inflates, showing a plain empty view where the
// map would be drawn. getMap() hands out one GoogleMap stand-in per fragment.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(Color.rgb(170, 211, 223));
		return view;
	}

	/**
	 * Always gives this fragment's one map, even before any view exists; the real getMap can
	 * return null.
	 */
	public final GoogleMap getMap() {
		return map;
	}
}
