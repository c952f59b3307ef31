/*
 * Exercises the location picker, ActivityTriggerLocation, and the location checks that notify a
 * task once its place is reached. Each test starts a local HTTP server from PlacesServer and
 * points the app at it through the rethink.places.url system property. Fixes are injected through
 * the shadow LocationManager, and the main looper is advanced by hand after each step. Picker
 * tests open it from ActivityTriggers or ActivityEditTask for a result, pick or long-press a
 * place, and hand the result back with returnTo. Service tests start TriggerService with a loc_int
 * interval and watch the registered listeners, alarms and notifications.
 */
package com.lanridex.apps.rethink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import places.PlacesServer;

/** The location picker against the Places stand-in, and a place reached. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	Application app;
	LocationManager lm;
	NotificationManager nm;
	/**
	 * Served for the duration of one test; each test gets a fresh server.
	 */
	HttpServer server;

	@Before
	public void setUp() throws Exception {
		app = Ui.app();
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Port 0 lets the OS pick a free port, so the URL must be read back from the running
		// server rather than built by hand.
		server = PlacesServer.start(0, "stubs/places/places.tsv");
		// Set before any picker opens, so every fetch in the test goes to this server.
		System.setProperty("rethink.places.url", PlacesServer.url(server));
	}

	@After
	public void tearDown() {
		// Stopping with delay 0 ends the server at once, and clearing the property keeps later
		// test classes from reading this test's URL.
		server.stop(0);
		System.clearProperty("rethink.places.url");
	}

	/**
	 * Injects a GPS fix at the given coordinates with 5 m accuracy and the current time, then
	 * idles so listeners registered with the LocationManager receive it before the caller asserts.
	 */
	void at(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		idle();
	}

	static void idle() {
		// Runs every task due within the next second of looper time, so short delayed posts also
		// run, not just work that is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Opens the picker as its caller asked and waits (10 s at most) until its list holds that many rows. */
	static ActivityTriggerLocation open(Intent intent, int rows) throws InterruptedException {
		// Polls at most 200 times with a 50 ms sleep each, which gives the 10 s limit; the real
		// sleep lets work done off the main looper finish before idle delivers what it posted.
		ActivityTriggerLocation a = Robolectric.buildActivity(ActivityTriggerLocation.class, intent).setup().get();
		for (int i = 0; i < 200 && list(a).getCount() < rows; i++) {
			Thread.sleep(50);
			idle();
		}
		// Fails with the row count reached if the limit ran out first.
		assertEquals(rows, list(a).getCount());
		return a;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listPlaces);
	}

	/** The row at position, scrolled into view as a person would before long-pressing it. */
	static View row(ListView list, int position) {
		// The row must be scrolled into view first, because getChildAt only holds laid-out
		// children; it indexes from the first visible row, so position 4 with first visible 2 is
		// child 2.
		list.setSelection(position);
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static GoogleMap map(ActivityTriggerLocation a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/**
	 * Requires exactly one circle and one marker, so a stale pin left beside the new one fails;
	 * the latitude is read from the circle centre and the longitude from the marker.
	 */
	static void assertPinned(ActivityTriggerLocation a, double lat, double lng) {
		GoogleMap map = map(a);
		assertEquals(1, map.circles.size());
		assertEquals(1, map.markers.size());
		assertEquals(lat, map.circles.get(0).center.latitude, 1e-9);
		assertEquals(lng, map.markers.get(0).position.longitude, 1e-9);
	}

	/** The picker has finished: hands its result back to its caller, as the host does. */
	static Intent returnTo(Activity caller, IntentForResult pick, ActivityTriggerLocation a) {
		// Idles first so the finish requested by the confirm click is processed before isFinishing
		// and the result code are read.
		idle();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Forwards the picker's result to the caller the way the framework would deliver
		// onActivityResult.
		shadowOf(caller).receiveResult(pick.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		return shadowOf(a).getResultIntent();
	}

	@Test
	public void nearbyPlaceFromStandInIsPickedAndReturned() throws Exception {
		at(42.6977, 23.3219);
		ActivityTriggers triggers = Robolectric.buildActivity(ActivityTriggers.class,
				new Intent().putExtra("desc", "Return the book")).setup().get();
		triggers.findViewById(R.id.btn_trigger_location).performClick();
		IntentForResult pick = shadowOf(triggers).getNextStartedActivityForResult();
		ActivityTriggerLocation a = open(pick.intent, 5);
		// With no saved places the rows are: Saved Locations, Nearby Locations, Central Station,
		// City Library, Riverside Park, so City Library is at position 3.
		assertEquals("City Library", list(a).getItemAtPosition(3));
		shadowOf(list(a)).performItemClick(3);
		assertPinned(a, 42.6940, 23.3330);

		a.findViewById(R.id.btnLocationConfirm).performClick();
		Intent result = returnTo(triggers, pick, a);
		assertEquals(42.6940, triggers.task.lat, 1e-9);
		assertEquals(23.3330, triggers.task.lng, 1e-9);
		// The radius the picker returned is copied into the task unchanged; the test only requires
		// it to be above 10.
		assertEquals(result.getDoubleExtra("radius", 0), triggers.task.radius, 1e-9);
		assertTrue(triggers.task.radius > 10);
	}

	@Test
	public void longPressSavesPointListedNextTimeAndSavedPlaceDeletes() throws Exception {
		Task t = locatedTask(app);
		ActivityEditTask edit = Robolectric.buildActivity(ActivityEditTask.class,
				new Intent().putExtra("editedId", t.id)).setup().get();
		edit.findViewById(R.id.btn_edit_location).performClick();
		IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		ActivityTriggerLocation a = open(pick.intent, 5);
		assertPinned(a, 42.6977, 23.3219);
		// A long press on the map moves the pin; confirming an unsaved point then asks for a name
		// in a dialog whose view is the EditText.
		map(a).onMapLongClickListener.onMapLongClick(new LatLng(42.60, 23.30));
		assertPinned(a, 42.60, 23.30);
		a.findViewById(R.id.btnLocationConfirm).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("Office");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		returnTo(edit, pick, a);
		// The button shows the saved point with one decimal digit per coordinate.
		assertEquals("Lt:42.6 Lg:23.3", ((Button) edit.findViewById(R.id.btn_edit_location)).getText().toString());

		// Saved Locations, Office, Nearby Locations, Central Station, City Library, Riverside Park
		a = open(pick.intent, 6);
		shadowOf(list(a)).performItemClick(1);
		assertPinned(a, 42.60, 23.30);
		// Position 1 is Office, a saved place, so the long press is handled and offers a dialog
		// whose first item deletes it.
		assertTrue(row(list(a), 1).performLongClick());
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// With Office gone the list is back to the header, the Nearby Locations header and the
		// three nearby places, so position 4 is Riverside Park.
		assertEquals(5, list(a).getCount());
		shadowOf(list(a)).performItemClick(4);
		assertPinned(a, 42.6800, 23.3150);
		// With nearby loading turned off, a fresh picker shows only what the database holds.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefNearby", false).commit();
		open(new Intent(), 1); // only the header: Office is gone from the database too
	}

	@Test
	public void noConnectionToastsAndConfirmWithNothingPinnedAsksForAPlace() throws Exception {
		// Without an active network the picker shows a toast instead of fetching, and its list
		// keeps only the Saved Locations header.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityTriggerLocation a = open(new Intent(), 1);
		assertEquals("Could not load nearby locations, no internet access", ShadowToast.getTextOfLatestToast());
		assertTrue(map(a).markers.isEmpty());
		// Confirming with no marker shows the select_location toast and leaves the picker open.
		a.findViewById(R.id.btnLocationConfirm).performClick();
		idle();
		assertEquals(app.getString(R.string.select_location), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void savedPlacesOpenOnADatabaseFromVersion7() throws Exception {
		// Builds a database as of version 7 with only a networks table, so opening the picker has
		// to run the upgrade before saved places can be read.
		SQLiteDatabase old = app.openOrCreateDatabase("rethink", 0, null);
		old.execSQL("CREATE TABLE networks (id integer primary key autoincrement, network text)");
		old.setVersion(7);
		old.close();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefNearby", false).commit();
		assertEquals("Saved Locations", list(open(new Intent(), 1)).getItemAtPosition(0));
	}

	@Test
	public void deletedNearbyRowLeavesEachRowAboveItsOwnPlace() throws Exception {
		at(42.6977, 23.3219);
		ActivityTriggerLocation a = open(new Intent(), 5);
		// Row 1 is the Nearby Locations header; its long press returns false and shows no dialog.
		assertFalse(row(list(a), 1).performLongClick()); // a header offers no Delete
		// Deletes Riverside Park, the last row, then checks that position 3 still maps to City
		// Library's coordinates.
		assertTrue(row(list(a), 4).performLongClick());
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(list(a)).performItemClick(3);
		assertPinned(a, 42.6940, 23.3330);
	}

	static Task locatedTask(Application app) {
		Task t = new Task("Post the letter");
		// The task is pinned at the same point the picker tests use as their current fix.
		t.setLocation(42.6977, 23.3219, 0, 200);
		// save returns a long row id; the tests use it as the notification id too.
		t.id = (int) t.save(app);
		return t;
	}

	void startService(int locInt) {
		// loc_int is the location-check interval in milliseconds; 0 selects continuous listeners
		// instead of a repeating alarm.
		Robolectric.buildService(TriggerService.class,
				new Intent(app, TriggerService.class).putExtra("loc_int", locInt)).create().startCommand(0, 1);
	}

	boolean listening(String provider, LocationReceiver r) {
		return shadowOf(lm).getLocationUpdateListeners(provider).contains(r);
	}

	@Test
	public void checkLocationFixInsideRadiusNotifiesOnceOutsideDoesNot() {
		Task t = locatedTask(app);
		startService(300000);
		PendingIntent pi = null;
		// Finds the repeating alarm whose saved intent targets CheckLocation among all scheduled
		// alarms and checks its interval.
		for (ScheduledAlarm s : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (CheckLocation.class.getName().equals(shadowOf(s.operation).getSavedIntent().getComponent().getClassName())) {
				assertEquals(300000, s.interval);
				pi = s.operation;
			}
		}
		assertNotNull(pi);
		Intent fired = shadowOf(pi).getSavedIntent();
		// Each broadcast registers one listener per provider in
		// CheckLocation.mLocationListenersCL, GPS first and network second.
		new CheckLocation().onReceive(app, fired);
		assertTrue(listening(LocationManager.GPS_PROVIDER, CheckLocation.mLocationListenersCL[0]));
		assertTrue(listening(LocationManager.NETWORK_PROVIDER, CheckLocation.mLocationListenersCL[1]));
		// A latitude step of 0.01 degrees is about 1.1 km.
		at(42.7077, 23.3219); // about 1.1 km north
		assertEquals(0, shadowOf(nm).size());
		// The GPS listener is removed after a single fix whether or not the task was reached, so
		// each check must be fired again.
		assertFalse(listening(LocationManager.GPS_PROVIDER, CheckLocation.mLocationListenersCL[0]));

		new CheckLocation().onReceive(app, fired);
		at(42.6986, 23.3219); // about 100 m north
		// The notification is posted under the task id and shows the task text.
		assertEquals("Post the letter", shadowOf(shadowOf(nm).getNotification(t.id)).getContentText());
		assertFalse(listening(LocationManager.GPS_PROVIDER, CheckLocation.mLocationListenersCL[0]));
		nm.cancelAll();
		// The task has already notified, so a new check with a fix right at its point posts
		// nothing.
		new CheckLocation().onReceive(app, fired);
		at(42.6977, 23.3219);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void frequencyZeroUsesContinuousListeners() {
		locatedTask(app);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefLocationFrequency", "0").commit();
		startService(0);
		// In continuous mode the listeners live in ActivityList.mLocationListeners and stay
		// registered across fixes that miss the task.
		assertTrue(listening(LocationManager.GPS_PROVIDER, ActivityList.mLocationListeners[0]));
		assertTrue(listening(LocationManager.NETWORK_PROVIDER, ActivityList.mLocationListeners[1]));
		at(42.7077, 23.3219);
		assertEquals(0, shadowOf(nm).size());
		assertTrue(listening(LocationManager.GPS_PROVIDER, ActivityList.mLocationListeners[0]));
		at(42.6986, 23.3219);
		assertEquals(1, shadowOf(nm).size());
		// The only located task has notified, so the updates stop.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void doneOnATimeTaskKeepsTheContinuousListenersForThePlaceTask() {
		Task place = locatedTask(app);
		Task time = TriggersTest.dated("Call the bank", 30);
		time.id = (int) time.save(app);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefLocationFrequency", "0").commit();
		startService(0);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// With continuous mode there is no CheckLocation alarm, so the next scheduled alarm is the
		// time task's OnAlarmReceiver alarm.
		new OnAlarmReceiver().onReceive(app, TriggersTest.delivered(shadowOf(am).getNextScheduledAlarm().operation));
		Intent opened = TriggersTest.delivered(shadowOf(nm).getNotification(time.id).contentIntent);
		Robolectric.buildActivity(ActivityDisplayTask.class, opened).setup().get()
				.findViewById(R.id.btn_done_trigger).performClick();
		// Marking the time task done must not stop location updates, since the place task has not
		// yet notified.
		at(42.6986, 23.3219);
		assertNotNull(shadowOf(nm).getNotification(place.id));
	}
}
