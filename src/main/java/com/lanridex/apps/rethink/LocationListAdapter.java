/*
 * Backs a plain text list with two parallel lists, one of display strings and one of their ids.
 * addItem and removeItem change both lists together and then notify the attached view. Rows whose
 * id is -2 get a distinct background and are made clickable, while all others share one
 * background.
 */
package com.lanridex.apps.rethink;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class LocationListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Index i of mData and index i of mIds describe the same row, so both lists must always have
	 * the same length.
	 */
	private ArrayList<String> mData = new ArrayList<String>();
	private ArrayList<Integer> mIds = new ArrayList<Integer>();
	private LayoutInflater mInflater;

	public LocationListAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	public void addItem(final String item, final int id) {
		mData.add(item);
		mIds.add(id);
		notifyDataSetChanged();
	}

	/**
	 * Removes by index from both lists; an index outside the range throws
	 * IndexOutOfBoundsException from the first list before either list is changed.
	 */
	public void removeItem(final int position) {
		mData.remove(position);
		mIds.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String getItem(int position) {
		return mData.get(position);
	}

	/**
	 * Returns the position, not the stored id; getItemDbId returns the id.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getItemDbId(int position) {
		return mIds.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.text_list_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An id of -1 is styled the same as any ordinary id; only -2 is styled differently.
		if (mIds.get(position) == -2) {
			holder.textView.setBackgroundResource(R.color.medium);
			holder.textView.setClickable(true);
		} else if (mIds.get(position) == -1) {
			holder.textView.setBackgroundResource(R.color.bg);
			holder.textView.setClickable(false);
		} else {
			holder.textView.setBackgroundResource(R.color.bg);
			holder.textView.setClickable(false);
		}
		holder.textView.setText(mData.get(position));
		
		// The font is loaded from assets on each call to getView.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "candra.ttf");
		holder.textView.setTypeface(font);

		return convertView;
	}

	class ViewHolder {
		TextView textView;
	}
}
