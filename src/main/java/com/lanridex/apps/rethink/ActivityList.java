/*
 * Shows the task list and sends the user on to the new-task, settings and edit screens. onCreate
 * opens the database once and starts TriggerService with the stored location frequency. onResume
 * then rebuilds the rows through fillList, so returning from any other screen shows fresh data.
 * The items list backs both the adapter and the row-click lookup, and the database stays open
 * until onDestroy. Colour picks come back through onActivityResult, which Android runs before
 * onResume, so the following fillList already shows the new priority.
 */
package com.lanridex.apps.rethink;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The launcher screen: lists the tasks, opens a tapped one for editing and starts the trigger
 * service.
 */
public class ActivityList extends Activity {
	/**
	 * Continuous location listeners, index 0 for GPS and 1 for network; TriggerService builds them.
	 */
	static LocationReceiver[] mLocationListeners;

	DBAdapter mDbAdapter;
	ListView list;
	TextView tvTaskCount;
	ImageButton btnListNew, btnListSettings;
	/**
	 * Holds the rows in the order the adapter shows them. The item click reads an id from here by
	 * position, so this list is refilled whenever a new adapter is built over it.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	SharedPreferences sharedPrefs;
	Typeface font;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		mDbAdapter = new DBAdapter(this);
		// Opened here and closed in onDestroy. fillList in onResume relies on it being open
		// already, and the onCreate-before-onResume order ensures that.
		mDbAdapter.open();

		list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.emptyList));
		tvTaskCount = (TextView) findViewById(R.id.tvTaskCount);
		btnListNew = (ImageButton) findViewById(R.id.btnListNew);
		btnListSettings = (ImageButton) findViewById(R.id.btnListSettings);
		font = Typeface.createFromAsset(getAssets(), "candra.ttf");
		tvTaskCount.setTypeface(font);

		btnListNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ActivityList.this, ActivityWhat.class));
			}
		});

		btnListSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ActivityList.this, ActivitySettings.class));
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int position, long l) {
				Intent intent = new Intent(ActivityList.this, ActivityEditTask.class);
				// position indexes items, the same list the current adapter was built over, so the
				// tapped row and the task id always match.
				intent.putExtra("editedId", items.get(position).getId());
				startActivity(intent);
			}
		});

		// The frequency preference is stored as a string of milliseconds.
		Common.startService(this, Integer.parseInt(sharedPrefs.getString("prefLocationFrequency", "300000")));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so task edits and preference changes show up
		// without a restart.
		fillList();
	}

	@Override
	protected void onDestroy() {
		mDbAdapter.close();
		super.onDestroy();
	}

	/**
	 * Done tasks are listed only when prefDoneItems is on; prefOrder "2" orders by priority.
	 */
	private void fillList() {
		boolean showDone = sharedPrefs.getBoolean("prefDoneItems", false);
		boolean byPriority = sharedPrefs.getString("prefOrder", "1").equals("2");
		Cursor c;
		if (showDone) {
			c = byPriority ? mDbAdapter.fetchAllTasksByPriority() : mDbAdapter.fetchAllTasks();
		} else {
			c = byPriority ? mDbAdapter.fetchAllUnfinishedTasksByPriority() : mDbAdapter.fetchAllUnfinishedTasks();
		}
		// Cleared before refilling so rows never pile up across resumes. An empty cursor leaves
		// the list empty, and then setEmptyView shows the placeholder.
		items.clear();
		if (c.moveToFirst()) {
			do {
				Task t = new Task(c);
				// Task(Cursor) leaves priority at 0, so it is read from its column.
				int priority = c.getInt(c.getColumnIndex(DBAdapter.KEY_PRIORITY));
				items.add(new ListItem(t.id, priority, t.description, t.dateadded + " " + t.timeadded,
						t.done, t.networkSet, t.contactSet, t.locationSet, t.dateSet));
			} while (c.moveToNext());
		}
		c.close();
		// ListAdapter reads prefOrder when built, so a new one is made each time.
		list.setAdapter(new ListAdapter(this, R.layout.list_item, items));
		// The count ignores the done filter: with one finished task and prefDoneItems off, the
		// list is empty but the count reads 1.
		tvTaskCount.setText(String.valueOf(mDbAdapter.getCount()));
	}

	public void showColorPicker(int id) {
		Intent intent = new Intent(this, ActivityColorPicker.class);
		intent.putExtra("id", id);
		startActivityForResult(intent, Common.REQUEST_COLOR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Common.REQUEST_COLOR && resultCode == RESULT_OK) {
			// Missing extras fall back to 0. Only the stored row changes here; the onResume that
			// follows rebuilds the list.
			mDbAdapter.updateTaskPriority(data.getIntExtra("id", 0), data.getIntExtra("priority", 0));
		}
	}
}
