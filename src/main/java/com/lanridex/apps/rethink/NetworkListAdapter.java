/*
 * Renders each string as one row. The given layout is inflated only when no recycled view is
 * offered, and its tvTitle is then filled. The font is loaded once in the constructor and applied
 * on every getView, because a recycled row may come from any position.
 */
package com.lanridex.apps.rethink;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of Wi-Fi network names in the app's font.
 */
public class NetworkListAdapter extends ArrayAdapter<String> {
	private int resource;
	private Typeface font;

	public NetworkListAdapter(Context context, int resourceId, ArrayList<String> items) {
		super(context, resourceId, items);
		resource = resourceId;
		font = Typeface.createFromAsset(context.getAssets(), "candra.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.tvTitle);
		textView.setText(getItem(position));
		textView.setTypeface(font);
		return convertView;
	}
}
