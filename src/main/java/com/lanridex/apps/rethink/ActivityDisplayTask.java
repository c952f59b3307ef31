/*
 * Shown when a task fires; it shows the task description and a line for the trigger, then offers
 * three exits that each write back differently. Done removes the task's calendar entry, may stop
 * continuous location updates, and marks the task done. Snooze schedules a broadcast to
 * PostSnoozeReceiver after a delay taken from preferences, and it carries the same task and
 * trigger. Skip unsets only the trigger that fired. The DBAdapter opened in onCreate is shared by
 * all three and closed by each before finish.
 */
package com.lanridex.apps.rethink;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Shows a fired task. The trigger extra, one of the Common.TRIGGER_* values, sets the icon and
 * text. Other values keep the layout defaults.
 */
public class ActivityDisplayTask extends Activity {
	EditText etDisplayWhat;
	Button btnDone;
	Button btnSkip;
	Button btnSnooze;
	/**
	 * Read from the "task" Parcelable extra, and passed on unchanged in the snooze intent.
	 */
	Task task;
	Task newTask;
	DBAdapter mDbAdapter;
	TextView tvTrigger;
	SharedPreferences sharedPrefs;
	Typeface font;
	ImageView icon;
	/**
	 * Holds the "trigger" extra. Snooze passes it on and skip uses it to choose which trigger to
	 * unset.
	 */
	int trigger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_display_task);

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		mDbAdapter = new DBAdapter(this);
		mDbAdapter.open();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			task = extras.getParcelable("task");
			trigger = extras.getInt("trigger");
		} else {
			finish();
		}

		btnDone = (Button) findViewById(R.id.btn_done_trigger);
		btnSkip = (Button) findViewById(R.id.btn_skip);
		btnSnooze = (Button) findViewById(R.id.btn_snooze);
		etDisplayWhat = (EditText) findViewById(R.id.etDisplayWhat);
		tvTrigger = (TextView) findViewById(R.id.tvDisplayTrigger);
		icon = (ImageView) findViewById(R.id.ivDisplayIcon);

		if(trigger == Common.TRIGGER_TIME){
			icon.setImageResource(R.drawable.time);
			tvTrigger.setText(task.time + " | " + task.date);
		} else if (trigger == Common.TRIGGER_LOCATION) {
			icon.setImageResource(R.drawable.location);
			// coordinates are cut to at most six characters for display
			String lat = task.lat + "";
			// For example, 51.507351 becomes "51.507", while 5.0 stays "5.0" because Math.min
			// keeps the end index inside the string.
			lat = lat.substring(0, Math.min(6, lat.length()));
			String lng = task.lng + "";
			lng = lng.substring(0, Math.min(6, lng.length()));
			tvTrigger.setText("Lt: " + lat + " Lg: " + lng);
		} else if (trigger == Common.TRIGGER_CONTACT) {
			icon.setImageResource(R.drawable.contact);
			// The task stores a contact id, so the shown text is the name that DBAdapter looks up
			// for that id.
			tvTrigger.setText(DBAdapter.getNameWithId(this, task.contact));
		} else if (trigger == Common.TRIGGER_NETWORK) {
			icon.setImageResource(R.drawable.network);
			tvTrigger.setText(task.network);
		}

		font = Typeface.createFromAsset(getAssets(), "candra.ttf");
		tvTrigger.setTypeface(font);
		etDisplayWhat.setTypeface(font);
		btnDone.setTypeface(font);
		btnSkip.setTypeface(font);
		btnSnooze.setTypeface(font);

		etDisplayWhat.setText(task.description);

		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});

		btnSnooze.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				snooze();
			}
		});

		btnSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skip();
			}
		});
	}

	private void done() {
		// The calendar entry is removed before the task is marked done, using the same open
		// adapter.
		CalendarSync.removeFromCalendar(this, mDbAdapter, task.id);
		// The frequency preference is stored as a string and parsed here. When it is unset, the
		// default "300000" is used.
		long interval = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("prefLocationFrequency", "300000"));
		// The location listeners are removed only when all three hold: this task uses a location,
		// the database counts exactly one task with a location, and the interval is 0. The check
		// runs before setIdDone, so the count is read while this task is not yet marked done.
		if(task.locationSet && mDbAdapter.getTasksWithLocationCount() == 1 && interval == 0) {
			Log.e("AAA", "cancelling further continuous updates (clicked done in notification)");
			LocationManager mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
			// ActivityList keeps the two listeners in a static array, so both must be removed to
			// stop the updates.
			mLocationManager.removeUpdates(ActivityList.mLocationListeners[0]);
			mLocationManager.removeUpdates(ActivityList.mLocationListeners[1]);
		}
		mDbAdapter.setIdDone(task.id, 1);
		mDbAdapter.close();
		finish();
	}

	private void snooze() {
		Calendar cal = Calendar.getInstance();
		// The snooze delay is in seconds and defaults to 300. For example, a value of "600" sets
		// the alarm ten minutes from now.
		cal.add(Calendar.SECOND,
				Integer.parseInt(sharedPrefs.getString("prefSnooze", "300")));
		Intent intent = new Intent(this, PostSnoozeReceiver.class);
		intent.putExtra("task", task);
		intent.putExtra("trigger", trigger);
		// Using task.id as the request code gives each task its own pending broadcast.
		// FLAG_CANCEL_CURRENT replaces an earlier snooze of the same task so that the new extras
		// take effect.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, task.id,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP is measured against wall-clock time and wakes the device when the snooze
		// ends.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
		mDbAdapter.close();

		finish();
	}

	private void skip() {
		// Only the fired trigger is cleared for this task, and the task is not marked done.
		mDbAdapter.unset(trigger, task.id);
		mDbAdapter.close();
		finish();
	}

	protected void onDestroy() {
		// Also closes the adapter when the screen is left by back instead of a button.
		mDbAdapter.close();
		super.onDestroy();
	}
}
