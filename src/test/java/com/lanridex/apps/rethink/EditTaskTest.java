/*
 * Exercises ActivityEditTask, opened from the list or directly by id. The tests cover saving edits
 * onto the same row, the two-tap delete, the reopen dialog for finished tasks, and the colour
 * strip that sets priority through ActivityColorPicker. The priority tests set prefOrder to 2, so
 * the order of the list itself shows the effect of a colour pick.
 */
package com.lanridex.apps.rethink;

import static com.lanridex.apps.rethink.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/** Editing, deleting and reopening a task, and its priority colour. */
@RunWith(RobolectricTestRunner.class)
public class EditTaskTest {
	Application app;

	@Before
	public void setUp() {
		app = Ui.app();
	}

	/**
	 * Saves a task with only a description and a priority, and returns its row id.
	 */
	long save(String desc, int priority) {
		Task t = new Task(desc);
		t.setPriority(priority);
		return t.save(app);
	}

	ActivityEditTask edit(long id) {
		Intent i = new Intent(app, ActivityEditTask.class).putExtra("editedId", (int) id);
		return Robolectric.buildActivity(ActivityEditTask.class, i).setup().get();
	}

	@Test
	public void editedTaskIsSavedAndListed() {
		Task old = new Task("Buy milk");
		old.setNetwork("Home");
		old.setPriority(3);
		old.save(app);
		ActivityController<ActivityList> lc = Robolectric.buildActivity(ActivityList.class).setup();
		tapRow(lc.get(), R.id.list, 0);
		ActivityEditTask e = follow(lc.get(), ActivityEditTask.class);
		assertEquals("Buy milk", text(e, R.id.etEditWhat));
		assertEquals("Home", text(e, R.id.btn_edit_network));
		type(e, R.id.etEditWhat, "Buy oat milk");
		tap(e, R.id.btn_edit_time);
		ActivityTriggerTime p = child(e, ActivityTriggerTime.class);
		tap(p, R.id.yearP);
		tap(p, R.id.btnTimeConfirm);
		back(e, p);
		// Cancelling the network trigger clears it and resets its button to Set, so the save
		// stores networkSet false.
		tap(e, R.id.btn_edit_network_cancel);
		assertEquals("Set", text(e, R.id.btn_edit_network));
		tap(e, R.id.btnTaskSave);
		assertTrue(e.isFinishing());

		Task[] all = tasks();
		// There is still only one task: saving updated the edited row and added no new one.
		assertEquals(1, all.length);
		Task t = all[0];
		assertEquals("Buy oat milk", t.description);
		assertFalse(t.networkSet);
		assertTrue(t.dateSet);
		// The priority of 3 set before editing is kept through the save.
		assertEquals(3, t.priority);
		ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		// The new date also sets an alarm at that moment for this task's id.
		assertEquals(Common.parseDate(t.date, t.time).getTime(), alarm.triggerAtTime);
		assertEquals(t.id, shadowOf(alarm.operation).getSavedIntent().getLongExtra("id", -1));
		lc.pause().resume();
		assertEquals("Buy oat milk", title((ListView) lc.get().findViewById(R.id.list), 0));
	}

	@Test
	public void deleteTakesTwoTaps() {
		ActivityEditTask e = edit(save("Buy milk", 0));
		tap(e, R.id.btnTaskDelete);
		tap(e, R.id.rlEditTask); // a tap elsewhere disarms it
		tap(e, R.id.btnTaskDelete);
		// After being disarmed, the next tap only arms the delete again, so the task survives and
		// the screen stays open; the fourth tap deletes.
		assertEquals(1, tasks().length);
		assertFalse(e.isFinishing());
		tap(e, R.id.btnTaskDelete);
		assertEquals(0, tasks().length);
		assertTrue(e.isFinishing());
	}

	@Test
	public void doneTaskAsksToReopen() {
		Task t = new Task("Pay rent");
		t.setDone(1);
		ActivityEditTask e = edit(t.save(app));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Opening a finished task shows the Task done dialog at once.
		assertEquals("Task done", shadowOf(d).getTitle());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming reopens the task, setting done to 0, and closes the editor.
		assertEquals(0, tasks()[0].done);
		assertTrue(e.isFinishing());
	}

	@Test
	public void doneTaskNotReopenedStaysDoneThroughAnEdit() {
		Task t = new Task("Pay rent");
		t.setDone(1);
		ActivityEditTask e = edit(t.save(app));
		// Declining keeps the editor open, and the later save leaves done at 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		type(e, R.id.etEditWhat, "Pay the rent");
		tap(e, R.id.btnTaskSave);
		assertEquals("Pay the rent", tasks()[0].description);
		assertEquals(1, tasks()[0].done);
	}

	@Test
	public void colourStripSetsThePriorityTheListIsOrderedBy() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefOrder", "2").commit();
		long milk = save("Buy milk", 0);
		save("Pay rent", 1);
		ActivityController<ActivityList> lc = Robolectric.buildActivity(ActivityList.class).setup();
		ListView list = (ListView) lc.get().findViewById(R.id.list);
		// In priority order the lower value comes first: milk at 0 is listed before rent at 1.
		assertEquals("Buy milk", title(list, 0));
		list.getChildAt(0).findViewById(R.id.llTaskColor).performClick();
		ActivityColorPicker p = child(lc.get(), ActivityColorPicker.class);
		// The picker receives the tapped row's task id under the extra id, the key that
		// showColorPicker uses.
		assertEquals(milk, p.getIntent().getIntExtra("id", 0));
		// Swatch 5's colour is read before the tap so that the row's strip can be compared with it
		// later.
		int red = ((ColorDrawable) p.findViewById(R.id.llColor5).getBackground()).getColor();
		tap(p, R.id.llColor5);
		back(lc.get(), p);
		// onActivityResult stores priority 5 and the resume rebuilds the rows, now with rent at 1
		// before milk at 5.
		lc.pause().resume();
		assertEquals(5, tasks()[0].priority);
		// list still refers to the same ListView, and fillList set a fresh adapter on it, so it
		// shows the new order.
		assertEquals("Pay rent", title(list, 0));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Buy milk", title(list, 1));
		assertEquals(red, ((ColorDrawable) row.findViewById(R.id.llTaskColor).getBackground()).getColor());
	}

	@Test
	public void doneTaskStripPicksNoPriorityInARecycledRow() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefOrder", "2")
				.putBoolean("prefDoneItems", true).commit();
		Task done = new Task("Paid rent");
		done.setDone(1);
		done.save(app);
		save("Buy milk", 0);
		ActivityList l = Robolectric.buildActivity(ActivityList.class).setup().get();
		ListView list = (ListView) l.findViewById(R.id.list);
		// With prefDoneItems on and both priorities at 0, the done task is listed first.
		assertEquals("Paid rent", title(list, 0));
		// Scrolling hands the row that showed "Buy milk" back to show the done task.
		View row = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		row.findViewById(R.id.llTaskColor).performClick();
		// The done row's strip does not keep the click action of the milk row it was recycled
		// from, so no picker is started.
		assertNull(shadowOf(l).getNextStartedActivityForResult());
	}
}
