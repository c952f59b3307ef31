/*
 * Drives the task-creation screens end to end: ActivityWhat for the text, ActivityTriggers for the
 * conditions, and the time, contact and network pickers that return their choice as a result
 * intent. The tests check what reaches the database, the alarm set for a dated task, and what the
 * edit screen and the list show afterwards. WifiOff lets a test hide the configured Wi-Fi list,
 * and setUp turns it back on so its static flag never carries over between tests.
 */
package com.lanridex.apps.rethink;

import static com.lanridex.apps.rethink.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract.Contacts;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

/** A new task and the time, contact and network pickers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddTaskTest.WifiOff.class)
public class AddTaskTest {
	Application app;

	@Before
	public void setUp() {
		app = Ui.app();
		WifiOff.off = false;
	}

	/**
	 * Opens the triggers screen directly with a description, skipping ActivityWhat.
	 */
	ActivityTriggers triggers(String desc) {
		Intent i = new Intent(app, ActivityTriggers.class).putExtra("desc", desc);
		return Robolectric.buildActivity(ActivityTriggers.class, i).setup().get();
	}

	/**
	 * Joins the picker's six fields into one string, such as "10 Mar 2031 11:58 AM", for the
	 * assertions to compare.
	 */
	static String moment(Activity p) {
		return shown(p, R.id.day) + " " + shown(p, R.id.month) + " " + shown(p, R.id.year) + " "
				+ shown(p, R.id.hour) + ":" + shown(p, R.id.minute) + " " + shown(p, R.id.ampm);
	}

	@Test
	public void newTaskIsStoredScheduledAndListed() {
		ActivityController<ActivityList> lc = Robolectric.buildActivity(ActivityList.class).setup();
		tap(lc.get(), R.id.btnListNew);
		ActivityWhat what = follow(lc.get(), ActivityWhat.class);
		tap(what, R.id.btnWhat);
		// An empty description is refused with a toast, and no next screen is started.
		assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(what).getNextStartedActivity());
		type(what, R.id.etWhat, "Buy milk");
		tap(what, R.id.btnWhat);
		ActivityTriggers tr = follow(what, ActivityTriggers.class);
		tap(tr, R.id.btn_trigger_time);
		ActivityTriggerTime picker = child(tr, ActivityTriggerTime.class);
		// One year up keeps the picked moment in the future, so confirming is accepted.
		tap(picker, R.id.yearP);
		tap(picker, R.id.btnTimeConfirm);
		Intent picked = back(tr, picker);
		tap(tr, R.id.btnTriggers);
		Intent home = shadowOf(tr).getNextStartedActivity();
		assertEquals(ActivityList.class.getName(), home.getComponent().getClassName());
		// CLEAR_TOP returns to the existing list instead of stacking a second list on top of the
		// new-task screens.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		Task t = tasks()[0];
		assertEquals("Buy milk", t.description);
		assertEquals(picked.getStringExtra("date"), t.date);
		assertEquals(picked.getStringExtra("time"), t.time);
		ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		// The alarm fires at the stored date and time, and its PendingIntent carries the task id
		// as a long extra named id.
		assertEquals(Common.parseDate(t.date, t.time).getTime(), alarm.triggerAtTime);
		assertEquals(t.id, shadowOf(alarm.operation).getSavedIntent().getLongExtra("id", -1));

		// Pausing and resuming runs onResume, whose fillList picks up the new task.
		lc.pause().resume();
		ListView list = (ListView) lc.get().findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Buy milk", title(list, 0));
		assertEquals("1", text(lc.get(), R.id.tvTaskCount));
	}

	@Test
	public void timePickerStartsAtTheTaskDateAndReturnsTheTappedMoment() {
		Task t = new Task("Dentist");
		t.setDate("2031-3-10");
		t.setTime("11:58 AM");
		// The edit screen is given the id as an int extra, so the long returned by save is
		// narrowed.
		Intent i = new Intent(app, ActivityEditTask.class).putExtra("editedId", (int) t.save(app));
		ActivityEditTask edit = Robolectric.buildActivity(ActivityEditTask.class, i).setup().get();
		tap(edit, R.id.btn_edit_time);
		ActivityTriggerTime p = child(edit, ActivityTriggerTime.class);
		assertEquals("10 Mar 2031 11:58 AM", moment(p));
		// Each field: plus, plus, minus. Rolls do not carry: 11 AM plus one is 12 AM, 59 plus one is 0.
		for (int[] f : new int[][] { { R.id.yearP, R.id.yearM }, { R.id.monthP, R.id.monthM },
				{ R.id.dayP, R.id.dayM }, { R.id.hourP, R.id.hourM }, { R.id.minuteP, R.id.minuteM },
				{ R.id.ampmP, R.id.ampmM } }) {
			tap(p, f[0]);
			tap(p, f[0]);
			tap(p, f[1]);
		}
		// Tracing the loop: year 2031 ends at 2032, March at April and day 10 at 11; hour 11 ends
		// at 12; minute 58 goes to 59, 0 and back to 59; AM goes to PM, AM and back to PM.
		assertEquals("11 Apr 2032 12:59 PM", moment(p));
		tap(p, R.id.btnTimeConfirm);
		Intent r = back(edit, p);
		assertEquals("2032-4-11", r.getStringExtra("date"));
		assertEquals("12:59 PM", r.getStringExtra("time"));
		// Calendar months count from zero, so 3 is April, and 12:59 PM is 12:59 in 24-hour form.
		assertEquals(new GregorianCalendar(2032, 3, 11, 12, 59).getTime(),
				Common.parseDate(r.getStringExtra("date"), r.getStringExtra("time")));
		assertEquals("12:59 PM | 2032-4-11", text(edit, R.id.btn_edit_time));
	}

	@Test
	public void pastMomentIsRefused() {
		ActivityTriggerTime p = Robolectric.buildActivity(ActivityTriggerTime.class).setup().get();
		// The test expects one step down in the year to give a past moment. Confirming is then
		// refused with a toast and the screen does not finish.
		tap(p, R.id.yearM);
		tap(p, R.id.btnTimeConfirm);
		assertEquals("You can't set a time in the past", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
	}

	@Test
	public void pickedContactIsKeptAndItsNameShown() {
		DeviceProvider.install();
		// Two contacts are stored so the later check proves that the picked id, 42, chooses the
		// name, not merely the first row.
		DeviceProvider.contact(7, "Bob Jones", "555-0107");
		DeviceProvider.contact(42, "Alice Smith", "555-0142");
		// Telephony is reported present, so the contact button opens the system picker instead of
		// a dialog.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM, true);
		ActivityTriggers tr = triggers("Call back");
		tap(tr, R.id.btn_trigger_contact);
		IntentForResult pick = shadowOf(tr).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(Contacts.CONTENT_URI, pick.intent.getData());
		// The picker answers with a contact URI ending in 42, and the task keeps only that number.
		shadowOf(tr).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, 42)));
		tap(tr, R.id.btnTriggers);
		Task t = tasks()[0];
		assertEquals(42, t.contact);
		Intent i = new Intent(app, ActivityEditTask.class).putExtra("editedId", t.id);
		ActivityEditTask edit = Robolectric.buildActivity(ActivityEditTask.class, i).setup().get();
		// The edit screen turns the stored id back into a name through the provider installed
		// above.
		assertEquals("Alice Smith", text(edit, R.id.btn_edit_contact));
	}

	@Test
	public void withoutTelephonyTheContactButtonIsNotAvailable() {
		// Both GSM and CDMA are switched off. Tapping the button then starts no picker and shows a
		// Not Available dialog instead.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM, false);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA, false);
		ActivityTriggers tr = triggers("Call back");
		tap(tr, R.id.btn_trigger_contact);
		assertNull(shadowOf(tr).getNextStartedActivityForResult());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("Not Available", shadowOf(d).getTitle());
	}

	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(title(list, i));
		}
		return names;
	}

	/**
	 * The SSIDs are passed in double quotes, the form WifiConfiguration uses, and the assertions
	 * expect the screen to show them without quotes.
	 */
	void configure(String... ssids) {
		for (String ssid : ssids) {
			WifiConfiguration c = new WifiConfiguration();
			c.SSID = ssid;
			app.getSystemService(WifiManager.class).addNetwork(c);
		}
	}

	@Test
	public void networkScreenListsStoresAndReturnsNetworks() {
		configure("\"Home\"", "\"Office\"");
		ActivityTriggers tr = triggers("Print slides");
		tap(tr, R.id.btn_trigger_network);
		ActivityTriggerNetwork n = child(tr, ActivityTriggerNetwork.class);
		ListView list = (ListView) n.findViewById(R.id.listNetwork);
		assertTrue(list.getAdapter() instanceof NetworkListAdapter);
		// The order on screen is not asserted; a sorted copy is compared instead.
		List<String> shown = rows(list);
		List<String> sorted = new ArrayList<String>(shown);
		Collections.sort(sorted);
		assertEquals(Arrays.asList("Home", "Office"), sorted);
		DBAdapter db = new DBAdapter(app).open();
		Cursor c = db.fetchNetworks();
		// Opening the screen also stored both configured networks in the database.
		assertEquals(2, c.getCount());
		c.close();
		db.close();

		tap(n, R.id.btnNetworkDone);
		// Confirming with neither a row picked nor text typed is refused with a toast.
		assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
		assertFalse(n.isFinishing());
		// The row is found by its title, so the test does not depend on the listing order.
		tapRow(n, R.id.listNetwork, shown.indexOf("Office"));
		assertEquals("Office", back(tr, n).getStringExtra("network"));

		tap(tr, R.id.btn_trigger_network);
		n = child(tr, ActivityTriggerNetwork.class);
		type(n, R.id.etNetwork, "Cafe Wifi");
		tap(n, R.id.btnNetworkDone);
		assertEquals("Cafe Wifi", back(tr, n).getStringExtra("network"));
		tap(tr, R.id.btnTriggers);
		// The name typed on the second visit replaced the row picked on the first.
		assertEquals("Cafe Wifi", tasks()[0].network);
	}

	/** A WifiManager that, while off, has no list of configured networks. */
	@Implements(WifiManager.class)
	public static class WifiOff extends ShadowWifiManager {
		static boolean off;

		@Implementation
		protected List<WifiConfiguration> getConfiguredNetworks() {
			// While off, the list is null rather than empty, and the screen then offers the stored
			// networks instead.
			return off ? null : super.getConfiguredNetworks();
		}
	}

	@Test
	public void withoutWifiListTheStoredNetworksAreOffered() {
		WifiOff.off = true;
		DBAdapter db = new DBAdapter(app).open();
		// One name is in double quotes and one in single quotes. Both are expected without quotes
		// and in alphabetical order, Gym then Home.
		db.createNetwork("\"Home\"");
		db.createNetwork("'Gym'");
		db.close();
		ActivityTriggerNetwork n = Robolectric.buildActivity(ActivityTriggerNetwork.class).setup().get();
		assertEquals(Arrays.asList("Gym", "Home"), rows((ListView) n.findViewById(R.id.listNetwork)));
		// Row 1 of that sorted list is Home, and that name comes back in the result.
		tapRow(n, R.id.listNetwork, 1);
		assertEquals("Home", shadowOf(n).getResultIntent().getStringExtra("network"));
	}

	@Test
	public void eachStoredNetworkIsOfferedOnce() {
		configure("\"Home\"");
		// Two visits with Wi-Fi on each see Home. With the Wi-Fi list then hidden, Home is still
		// offered only once.
		Robolectric.buildActivity(ActivityTriggerNetwork.class).setup();
		Robolectric.buildActivity(ActivityTriggerNetwork.class).setup();
		WifiOff.off = true;
		ActivityTriggerNetwork n = Robolectric.buildActivity(ActivityTriggerNetwork.class).setup().get();
		assertEquals(Arrays.asList("Home"), rows((ListView) n.findViewById(R.id.listNetwork)));
	}
}
