/*
 * Checks ActivityList against tasks saved straight to the database: row titles and order, the task
 * counter, the TriggerService start, and how prefDoneItems filters and styles finished tasks. Each
 * activity goes through its full setup, so fillList has already run when the assertions read the
 * list.
 */
package com.lanridex.apps.rethink;

import static com.lanridex.apps.rethink.Ui.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityListTest {
	Application app;

	@Before
	public void setUp() {
		app = Ui.app();
	}

	@Test
	public void listShowsSavedTasksCountAndStartsService() {
		new Task("Buy milk").save(app);
		new Task("Water the plants").save(app);
		ActivityList a = Robolectric.buildActivity(ActivityList.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Buy milk", title(list, 0));
		assertEquals("Water the plants", title(list, 1));
		assertEquals("2", ((TextView) a.findViewById(R.id.tvTaskCount)).getText().toString());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(TriggerService.class.getName(), service.getComponent().getClassName());
		// No frequency preference is stored, so the default string "300000" is parsed and reaches
		// the service as the loc_int extra.
		assertEquals(300000, service.getIntExtra("loc_int", -1));
	}

	@Test
	public void doneTasksListedOnlyWithDoneItemsPreferenceAndStruckThrough() {
		Task done = new Task("Old chore");
		done.setDone(1);
		done.save(app);
		ActivityList a = Robolectric.buildActivity(ActivityList.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.emptyList).getVisibility());
		// The counter counts every task, so it reads 1 even though the only task is hidden.
		assertEquals("1", ((TextView) a.findViewById(R.id.tvTaskCount)).getText().toString());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefDoneItems", true).commit();
		// A new activity is built so that fillList runs again and reads prefDoneItems, which now
		// lets the finished task in.
		list = (ListView) Robolectric.buildActivity(ActivityList.class).setup().get().findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvTitle);
		// A done row is marked by a strike-through title.
		assertTrue((title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
	}
}
