/*
 * Fills each row of a task list from a ListItem. It inflates a row view or reuses one through a
 * ViewHolder, marks done tasks with a strikethrough and a done background, and shows a priority
 * color strip only when the stored order preference selects priority order. Tapping the strip of
 * an undone task hands that task's id to the hosting ActivityList's color picker. Titles are cut
 * to twenty characters, and the four icon views show whatever resource ids the ListItem holds.
 */
package com.lanridex.apps.rethink;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ListAdapter extends ArrayAdapter<ListItem> {

	DBAdapter mDbAdapter = null;
	/**
	 * Read once in the constructor, so a preference change has no effect on an adapter that
	 * already exists.
	 */
	boolean orderByPriority = false;
	
	int r = 209;
	int g = 128;
	int b = 111;
	int alpha = 255;
	
	private Activity activity;

	Typeface font;

	public ListAdapter(Activity _activity, int resourceId, List<ListItem> items) {
		super(_activity, resourceId, items);
		activity = _activity;
		
		// The font asset is loaded once here and reused for every row.
		font = Typeface.createFromAsset(activity.getAssets(), "candra.ttf");
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(_activity);
		String order = sharedPrefs.getString("prefOrder", "1");
		
		// The preference defaults to "1", so only an explicitly stored "2" switches on priority
		// order.
		orderByPriority = (order.compareTo("2") == 0);

		// The database connection is opened when the adapter is built and stays open; nothing in
		// this class closes it.
		mDbAdapter = new DBAdapter(_activity);
		mDbAdapter.open();
	}

	/**
	 * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		RelativeLayout rlItem;
		TextView tvTitle, tvDesc;
		ImageView iconNetwork, iconContact, iconLocation, iconTime;
		LinearLayout llTaskColor, llTaskColorHolder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ListItem rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, null);

			holder = new ViewHolder();
			holder.llTaskColor = (LinearLayout) convertView.findViewById(R.id.llTaskColor);
			holder.llTaskColorHolder = (LinearLayout) convertView.findViewById(R.id.llTaskColorHolder);
			holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rlItem);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.iconNetwork = (ImageView) convertView.findViewById(R.id.iconNetwork);
			holder.iconContact = (ImageView) convertView.findViewById(R.id.iconContact);
			holder.iconLocation = (ImageView) convertView.findViewById(R.id.iconLocation);
			holder.iconTime = (ImageView) convertView.findViewById(R.id.iconTime);
			
			holder.rlItem.setBackgroundResource(R.color.listselector);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
	    if (rowItem.isDone()) {
	    	holder.rlItem.setBackgroundResource(R.color.item_done);
	    	holder.tvTitle.setPaintFlags(holder.tvTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	    }
	    else {
	    	// A recycled row may come from a done task, so the background and paint flags are set
	    	// back explicitly; replacing the flags also drops a strikethrough left on the title.
	    	holder.rlItem.setBackgroundResource(R.color.listselector);
	    	holder.tvTitle.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
	    	holder.tvDesc.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
	    }
	    
	    if (orderByPriority) {
			if (!rowItem.isDone()) {
				holder.llTaskColor.setBackgroundColor(getColorForPriority(rowItem.getPriority()));
		    	// Copied into a final local so the listener can look the item up by position when
		    	// it is clicked.
		    	final int pos = position;
				// Both the strip and its holder open the color picker, and the cast requires the
				// adapter's activity to be an ActivityList.
				OnClickListener clickListener = new OnClickListener() {
				    @Override public void onClick(View v) {
				    	((ActivityList)activity).showColorPicker(getItem(pos).getId());
				    }
				};
				holder.llTaskColor.setOnClickListener(clickListener);
				holder.llTaskColorHolder.setOnClickListener(clickListener);
			}
			else {
				// Done tasks get a fixed translucent color, and the listeners are cleared so a
				// recycled row does not keep the click action of an earlier task.
				holder.llTaskColor.setBackgroundColor(Color.argb(150, 84, 159, 120));
				holder.llTaskColor.setOnClickListener(null);
				holder.llTaskColorHolder.setOnClickListener(null);
			}
	    }
	    else {
	    	// With any order other than priority, the color strip is hidden.
	    	holder.llTaskColor.setVisibility(View.GONE);
	    }
		
		holder.tvTitle.setTypeface(font);
		holder.tvDesc.setTypeface(font);
		
		String title = rowItem.getTitle();
		// A 25-character title becomes its first 20 characters plus "..", 22 characters in all;
		// titles of 20 or fewer characters are shown unchanged.
		if (title.length() > 20) {
			title = title.substring(0, 20);
			title = title + "..";
		}
		holder.tvTitle.setText(title);
		holder.tvDesc.setText(rowItem.getDesc());

		holder.iconNetwork.setImageResource(rowItem.getIconNetworkId());
		holder.iconContact.setImageResource(rowItem.getIconContactId());
		holder.iconLocation.setImageResource(rowItem.getIconLocationId());
		holder.iconTime.setImageResource(rowItem.getIconTimeId());

		return convertView;
	}

	/**
	 * Priorities 1 to 5 each map to their own fixed ARGB color; any other value, including 0 or a
	 * negative one, falls to the default color.
	 */
	private int getColorForPriority(int priority) {
		int color = 0;
		switch (priority) {
        default:
            color = 0xffcbcbcb; // default
            break;
        case 1:
        	color = 0xffa1a1a1;
            break;
        case 2:
        	color = 0xff92867c;
            break;
        case 3:
        	color = 0xff90c6e3;
            break;
        case 4:
        	color = 0xffb496b5;
            break;
        case 5:
        	color = 0xffd1806f;
            break;
		}
		return color;
	}
}
