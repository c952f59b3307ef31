/*
 * Tests each trigger end to end: time alarms, calls and texts from a contact, Wi-Fi joins, and
 * calendar sync, plus the done, snooze and skip actions on a fired task. setUp installs
 * DeviceProvider before each test so calls, texts, contacts and calendar events can be inserted
 * and queried through the ContentResolver. Helpers save tasks through DBAdapter and read them
 * back, start TriggerService with a loc_int interval, fire alarms by sending their parcelled
 * intents to a new receiver, and tap notifications to open ActivityDisplayTask. Notification ids
 * are task ids throughout.
 */
package com.lanridex.apps.rethink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TriggersTest {
	/**
	 * The call log and SMS URIs are the ones TriggerService observes; EVENTS is where calendar
	 * sync writes.
	 */
	static final Uri CALLS = CallLog.Calls.CONTENT_URI, SMS = Uri.parse("content://sms/"),
			EVENTS = Uri.parse("content://com.android.calendar/events");
	Application app;
	/** The device clock for new calls and texts: each is newer than the last. */
	long clock = System.currentTimeMillis();

	@Before
	public void setUp() {
		app = Ui.app();
		// Installed before each test so the device data starts empty every time.
		DeviceProvider.install();
	}

	// ---- the app's data

	/** Saves a task and returns it as stored, with its id. */
	Task save(Task t) {
		// Re-reads the row so the returned task carries its id and the values exactly as stored,
		// not as set on the original object.
		long id = t.save(app);
		DBAdapter db = new DBAdapter(app).open();
		Cursor c = db.fetchTask(id);
		c.moveToFirst();
		Task saved = new Task(c);
		c.close();
		db.close();
		return saved;
	}

	/** A task dated minutes from now, written as the time picker writes it ("2030-1-5", "07:5 PM"). */
	static Task dated(String text, int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		Task t = new Task(text);
		// Locale.US keeps the AM/PM marker in English whatever the default locale is, since the
		// app parses this exact form back.
		t.setDate(new SimpleDateFormat("yyyy-M-d", Locale.US).format(c.getTime()));
		t.setTime(new SimpleDateFormat("hh:m a", Locale.US).format(c.getTime()));
		return t;
	}

	Task stored(int id) {
		DBAdapter db = new DBAdapter(app).open();
		Cursor c = db.fetchTask(id);
		// Returns null when no row has that id, which lets tests check that a task is gone.
		Task t = c.moveToFirst() ? new Task(c) : null;
		c.close();
		db.close();
		return t;
	}

	// ---- the host: alarms, notifications, the service

	AlarmManager alarms() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** An intent as the receiving side gets it from the system: written to a parcel and read back. */
	static Intent delivered(PendingIntent pi) {
		Parcel p = Parcel.obtain();
		shadowOf(pi).getSavedIntent().writeToParcel(p, 0);
		// The position must be reset to 0 before reading, or createFromParcel starts at the end of
		// what was written.
		p.setDataPosition(0);
		Intent i = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		// Without the app's class loader, a Task parcelled into the extras could not be read back
		// when the receiver asks for it.
		i.setExtrasClassLoader(Task.class.getClassLoader());
		return i;
	}

	/** Fires an alarm: its saved intent goes to a new instance of the receiver it names. */
	Intent fire(ScheduledAlarm alarm) throws Exception {
		Intent i = delivered(alarm.operation);
		// The receiver named in the intent is created by reflection, so it needs a public
		// no-argument constructor.
		BroadcastReceiver r = (BroadcastReceiver) Class.forName(i.getComponent().getClassName()).newInstance();
		r.onReceive(app, i);
		return i;
	}

	/** The alarms set for the given receiver. */
	List<ScheduledAlarm> alarmsFor(Class<?> receiver) {
		List<ScheduledAlarm> out = new ArrayList<>();
		for (ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) out.add(a);
		}
		return out;
	}

	/** Taps the task's notification: its content intent starts ActivityDisplayTask. */
	ActivityDisplayTask tap(int taskId) {
		// The notification is looked up by task id; if none was posted this is null and the
		// content intent cannot be read.
		Notification n = shadowOf(notifications()).getNotification(taskId);
		Intent i = delivered(n.contentIntent);
		assertEquals(ActivityDisplayTask.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityDisplayTask.class, i).setup().get();
	}

	static String trigger(ActivityDisplayTask a) {
		return ((TextView) a.findViewById(R.id.tvDisplayTrigger)).getText().toString();
	}

	static String what(ActivityDisplayTask a) {
		return ((TextView) a.findViewById(R.id.etDisplayWhat)).getText().toString();
	}

	ServiceController<TriggerService> startService(int locInt) {
		Intent i = new Intent(app, TriggerService.class).putExtra("loc_int", locInt);
		return Robolectric.buildService(TriggerService.class, i).create().startCommand(0, 1);
	}

	LocationManager lm() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	ActivityEditTask editor(int id) {
		return Robolectric.buildActivity(ActivityEditTask.class,
				new Intent(app, ActivityEditTask.class).putExtra("editedId", id)).setup().get();
	}

	static void idle() {
		// Runs only work already due on the main looper, such as content observer callbacks and
		// broadcast delivery.
		shadowOf(Looper.getMainLooper()).idle();
	}

	int wifiReceivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// Counts only WifiReceiver registrations for the network state action, so a receiver
			// registered twice shows up as 2.
			if (w.broadcastReceiver instanceof WifiReceiver
					&& w.intentFilter.hasAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)) n++;
		}
		return n;
	}

	int observers() {
		return shadowOf(app.getContentResolver()).getContentObservers(CALLS).size()
				+ shadowOf(app.getContentResolver()).getContentObservers(SMS).size();
	}

	// ---- the device's data

	void call(String number) {
		ContentValues v = new ContentValues();
		v.put("number", number);
		// Bumping clock first makes each new row strictly newer than the last, so a reader that
		// takes the newest entry finds this one.
		v.put("date", ++clock);
		v.put("duration", 30);
		v.put("type", CallLog.Calls.INCOMING_TYPE);
		app.getContentResolver().insert(CALLS, v);
		idle();
	}

	Uri sms(String address, int type) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("type", type);
		v.put("date", ++clock);
		v.put("body", "hi");
		// Inserted under the inbox path while observers watch the sms root URI.
		Uri u = app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
		idle();
		return u;
	}

	/** Joins (or leaves) a Wi-Fi network and broadcasts the state change as the system does. */
	void wifi(String ssid, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		WifiInfo wi = ShadowWifiInfo.newInstance();
		// The SSID is wrapped in quotes as WifiManager reports named networks.
		shadowOf(wi).setSSID("\"" + ssid + "\"");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wi);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		idle();
	}

	List<String> eventTitles() {
		List<String> out = new ArrayList<>();
		// Sorted by _id, so an event deleted and inserted again moves to the end of the list.
		Cursor c = app.getContentResolver().query(EVENTS, new String[] { "title" }, null, null, "_id");
		while (c.moveToNext()) out.add(c.getString(0));
		c.close();
		return out;
	}

	int syncId(int taskId) {
		DBAdapter db = new DBAdapter(app).open();
		int s = db.getSyncId(taskId);
		db.close();
		return s;
	}

	void pref(String key, Object value) {
		// Any value that is not a Boolean is cast to String.
		if (value instanceof Boolean) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
		} else {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
		}
	}

	Task located(String text) {
		Task t = new Task(text);
		t.setLocation(51.5, -0.12, 0, 200);
		return t;
	}

	Task withContact(String text, long contact, int done) {
		Task t = new Task(text);
		t.setContact(contact);
		t.setDone(done);
		return t;
	}

	Task withNetwork(Task t, String network) {
		t.setNetwork(network);
		return t;
	}

	// ---- Trigger service

	@Test
	public void serviceSetsUpTriggersAndReleasesThem() {
		Task due = save(dated("Call the bank", 60));
		Task finished = dated("Old", 60);
		finished.setDone(1);
		save(finished);
		save(located("Buy stamps"));
		ServiceController<TriggerService> s = startService(300000);
		List<ScheduledAlarm> times = alarmsFor(OnAlarmReceiver.class);
		assertEquals(1, times.size());
		assertEquals(due.id, shadowOf(times.get(0).operation).getSavedIntent().getLongExtra("id", -1));
		assertEquals(Common.parseDate(due.date, due.time).getTime(), times.get(0).getTriggerAtMs());
		List<ScheduledAlarm> checks = alarmsFor(CheckLocation.class);
		assertEquals(1, checks.size());
		assertEquals(300000, checks.get(0).getIntervalMs());
		assertEquals(0, shadowOf(lm()).getLocationUpdateListeners().size());
		assertEquals(2, observers());
		assertEquals(1, wifiReceivers());
		// A second start command must not add observers or receivers on top of the first set.
		s.startCommand(0, 2);
		assertEquals(2, observers());
		assertEquals(1, wifiReceivers());

		// Destroying the service unregisters both content observers and the Wi-Fi receiver.
		s.destroy();
		assertEquals(0, observers());
		assertEquals(0, wifiReceivers());
	}

	@Test
	public void frequencyZeroSwapsTheAlarmForContinuousUpdates() {
		save(located("Buy stamps"));
		// Starts once in alarm mode and stops, so the next start must replace that alarm rather
		// than keep it.
		startService(300000).destroy();
		ServiceController<TriggerService> s = startService(0);
		assertEquals(0, alarmsFor(CheckLocation.class).size());
		assertEquals(1, shadowOf(lm()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertEquals(1, shadowOf(lm()).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		s.destroy();
		assertEquals(0, shadowOf(lm()).getLocationUpdateListeners().size());
	}

	// ---- Time alarm

	@Test
	public void alarmRaisesNotificationThatOpensTheTask() throws Exception {
		Task t = save(dated("Call the bank", 30));
		Common.scheduleTask(app, t.id, t.date, t.time);
		fire(shadowOf(alarms()).getNextScheduledAlarm());
		ActivityDisplayTask a = tap(t.id);
		assertEquals("Call the bank", what(a));
		// The trigger line for a time task reads as time, a bar, then date.
		assertEquals(t.time + " | " + t.date, trigger(a));
	}

	// ---- Call or text from a contact

	@Test
	public void callOrTextFromContactNotifiesItsUnfinishedTasks() {
		// Contacts 7 and 8 get different numbers, so a call matches only tasks whose contact owns
		// that number.
		DeviceProvider.contact(7, "Ann", "+44 20 7946 0000");
		DeviceProvider.contact(8, "Bob", "555 0101");
		Task ann = save(withContact("Ask Ann about keys", 7, 0));
		Task annDone = save(withContact("Old Ann task", 7, 1));
		Task bob = save(withContact("Bob task", 8, 0));
		startService(300000);

		call("+44 20 7946 0000");
		assertEquals(1, shadowOf(notifications()).size());
		// A call notifies only Ann's unfinished task, and the trigger line shows the contact's
		// name.
		assertEquals("Ann", trigger(tap(ann.id)));

		notifications().cancelAll();
		// A number that matches no contact posts nothing.
		call("999");
		assertEquals(0, shadowOf(notifications()).size());
		Uri text = sms("+44 20 7946 0000", 1);
		assertEquals(1, shadowOf(notifications()).size());
		assertEquals("Ask Ann about keys", what(tap(ann.id)));
		assertNull(shadowOf(notifications()).getNotification(annDone.id));
		assertNull(shadowOf(notifications()).getNotification(bob.id));

		notifications().cancelAll();
		app.getContentResolver().delete(text, null, null); // the last text: no message left to read
		idle();
		// Deleting a text still notifies the SMS observer, but with no new message to read no
		// notification is posted.
		assertEquals(0, shadowOf(notifications()).size());
	}

	// ---- Wi-Fi joined

	@Test
	public void joiningWifiNotifiesTasksWithThatNetwork() {
		Task home = save(withNetwork(new Task("Water plants"), "HomeNet"));
		Task done = withNetwork(new Task("Old"), "HomeNet");
		done.setDone(1);
		save(done);
		save(withNetwork(new Task("Print"), "Office"));
		startService(300000);

		// A disconnected state for the same network posts nothing; only a connected one triggers.
		wifi("HomeNet", false);
		assertEquals(0, shadowOf(notifications()).size());
		wifi("HomeNet", true);
		assertEquals(1, shadowOf(notifications()).size());
		assertEquals("HomeNet", trigger(tap(home.id)));
	}

	// ---- Fired task

	@Test
	public void doneSnoozeAndSkip() throws Exception {
		Task t = save(withNetwork(dated("Call the bank", 30), "HomeNet"));
		Common.displayNotification(app, t, Common.TRIGGER_NETWORK);
		// The snooze length is read from preferences in seconds, so 120 gives an alarm 120000 ms
		// ahead, checked to within 2 seconds.
		pref("prefSnooze", "120");

		ActivityDisplayTask a = tap(t.id);
		a.findViewById(R.id.btn_snooze).performClick();
		assertTrue(a.isFinishing());
		List<ScheduledAlarm> snoozes = alarmsFor(PostSnoozeReceiver.class);
		assertEquals(1, snoozes.size());
		assertEquals(System.currentTimeMillis() + 120000, snoozes.get(0).getTriggerAtMs(), 2000);
		notifications().cancelAll();
		fire(snoozes.get(0));
		a = tap(t.id);
		assertEquals("HomeNet", trigger(a));

		// Skip clears only the network trigger that fired; the task keeps its date and time and
		// stays not done.
		a.findViewById(R.id.btn_skip).performClick();
		Task after = stored(t.id);
		assertEquals(false, after.networkSet);
		assertEquals(t.date, after.date);
		assertEquals(t.time, after.time);
		assertEquals(0, after.done);

		tap(t.id).findViewById(R.id.btn_done_trigger).performClick();
		assertEquals(1, stored(t.id).done);
	}

	// ---- Calendar sync

	@Test
	public void calendarGetsDatedTasksOnceAndLosesThemOnEditDeleteDone() {
		Task a = save(dated("Dentist", 60));
		Task b = save(dated("Gym", 120));
		Task c = save(dated("Pay rent", 180));
		// With sync off, starting the service writes no events.
		startService(300000).destroy();
		assertEquals(0, eventTitles().size());

		pref("prefCalendarSync", true);
		startService(300000).destroy();
		// Starting twice must not add each task a second time.
		startService(300000).destroy();
		assertEquals(List.of("Dentist", "Gym", "Pay rent"), eventTitles());
		Cursor e = app.getContentResolver().query(EVENTS, new String[] { "_id", "dtstart", "dtend" },
				"title = 'Dentist'", null, null);
		e.moveToFirst();
		// The event's _id is stored as the task's sync id, which later edits and deletes use to
		// find the event.
		assertEquals(e.getInt(0), syncId(a.id));
		long start = Common.parseDate(a.date, a.time).getTime();
		assertEquals(start, e.getLong(1));
		// Events span 30 minutes: dtend is dtstart plus 30 × 60000 ms.
		assertEquals(start + 30 * 60000, e.getLong(2));
		e.close();

		ActivityEditTask edit = editor(a.id);
		TextView text = (TextView) edit.findViewById(R.id.etEditWhat);
		// Clicking the text field first puts it into edit mode so the new text is taken by the
		// save.
		text.performClick();
		text.setText("Dentist at 3");
		edit.findViewById(R.id.btnTaskSave).performClick();
		// An edited task's event is deleted and inserted again, so it sorts after the other two.
		assertEquals(List.of("Gym", "Pay rent", "Dentist at 3"), eventTitles());

		edit = editor(b.id);
		// The second click confirms the delete; only then is the task and its event removed.
		edit.findViewById(R.id.btnTaskDelete).performClick();
		edit.findViewById(R.id.btnTaskDelete).performClick();
		assertEquals(List.of("Pay rent", "Dentist at 3"), eventTitles());

		Common.displayNotification(app, stored(c.id), Common.TRIGGER_TIME);
		tap(c.id).findViewById(R.id.btn_done_trigger).performClick();
		// Marking a task done from its notification removes its event.
		assertEquals(List.of("Dentist at 3"), eventTitles());
	}

	@Test
	public void clearingTheTimeOnEditRemovesTheEvent() {
		pref("prefCalendarSync", true);
		Task a = save(dated("Dentist", 60));
		startService(300000).destroy();
		assertEquals(List.of("Dentist"), eventTitles());
		ActivityEditTask edit = editor(a.id);
		// Cancelling the time leaves the task undated, so saving removes its event.
		edit.findViewById(R.id.btn_edit_time_cancel).performClick();
		edit.findViewById(R.id.btnTaskSave).performClick();
		assertEquals(0, eventTitles().size());
	}

	// ---- rules the jobs rest on

	@Test
	public void notificationOpensWithItsLatestTrigger() throws Exception {
		Task t = save(withNetwork(dated("Call the bank", 30), "HomeNet"));
		startService(300000);
		// The time alarm notifies first, then the Wi-Fi join posts under the same task id and
		// replaces it, so the tapped notification shows the network as the trigger.
		fire(alarmsFor(OnAlarmReceiver.class).get(0));
		wifi("HomeNet", true);
		assertEquals("HomeNet", trigger(tap(t.id)));
	}
}
