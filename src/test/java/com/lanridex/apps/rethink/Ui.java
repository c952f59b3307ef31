/*
 * Test helpers that drive the app's screens under Robolectric by view id: they click, type, read
 * text back and run the main looper forward. They also move from one activity to the next by
 * taking the intent the last screen started and building that screen from it. A test calls app()
 * first, then taps or types, then follow() or child() to reach the next screen, and back() to hand
 * a child's result to its parent. tasks() reads the stored tasks straight from the database.
 */
package com.lanridex.apps.rethink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextSwitcher;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The steps a user takes on the screens: tap, type, wait for the animations, follow a screen. */
final class Ui {
	/** The app, with the app's statics, which outlive a test in the same JVM, cleared. */
	static Application app() {
		Common.service = null;
		ActivityList.mLocationListeners = null;
		CheckLocation.mLocationListenersCL = null;
		CheckLocation.mLocationManager = null;
		LocationReceiver.notifiedSet = null;
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the animations and posted work of the next seconds. */
	static void idle() {
		// Runs three seconds of main-looper time at once, so delayed posts and animations that end
		// within that span finish before the next step; work posted further out stays pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static void type(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		// The click goes first so the field's click handling runs before the text lands; no idle
		// follows, so any posted work waits for the next tap.
		e.performClick();
		e.setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String title(ListView list, int row) {
		// Builds a fresh row view from the adapter with nothing to recycle, so the title comes
		// from the adapter's data even for rows not laid out on screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tvTitle)).getText().toString();
	}

	static String shown(Activity a, int switcherId) {
		return ((TextView) ((TextSwitcher) a.findViewById(switcherId)).getCurrentView()).getText().toString();
	}

	static void tapRow(Activity a, int listId, int pos) {
		shadowOf((ListView) a.findViewById(listId)).performItemClick(pos);
		idle();
	}

	/** The screen `from` started, checked to be `screen`, opened as Android would. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// setup() takes the new screen through create, start, resume and visible, so it is ready
		// for taps when returned.
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** Like follow, for a screen started for a result. */
	static <T extends Activity> T child(Activity from, Class<T> screen) {
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("no screen started for a result", r);
		assertEquals(screen.getName(), r.intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, r.intent).setup().get();
	}

	/** The child has closed; its result goes back to the parent that started it. */
	static Intent back(Activity parent, Activity child) {
		assertTrue("child still open", child.isFinishing());
		Intent result = shadowOf(child).getResultIntent();
		// Passes the child's own starting intent so the parent can tell which request the result
		// answers.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), result);
		return result;
	}

	/** The stored tasks, all of them, oldest first. */
	static Task[] tasks() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.fetchAllTasks();
		Task[] all = new Task[c.getCount()];
		// The loop stops when moveToNext fails, so an empty table gives an empty array.
		for (int i = 0; c.moveToNext(); i++) {
			all[i] = new Task(c);
			// Priority is set from its own column after construction, so the returned task holds
			// the stored value whatever the constructor set.
			all[i].priority = c.getInt(c.getColumnIndex(DBAdapter.KEY_PRIORITY));
		}
		c.close();
		db.close();
		return all;
	}
}
