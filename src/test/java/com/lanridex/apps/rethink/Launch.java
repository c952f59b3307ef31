/*
 * Starts the app the way a launcher would and prints what the list screen then shows. It resolves
 * the package's launch intent and builds and sets up ActivityList from it. It then takes the
 * service intent that setup queued and runs TriggerService with it. Finally it prints the task
 * count, each adapter row's title and description, and the empty-list text if that view is
 * visible.
 */
package com.lanridex.apps.rethink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): launches ActivityList as the launcher does, runs the
 * TriggerService it starts, and prints what the list screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() {
		Application app = RuntimeEnvironment.getApplication();
		// Uses the package manager's launch intent rather than naming ActivityList, so the printed
		// class name shows which activity the launcher entry really resolves to.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityList list = (ActivityList) Robolectric.buildActivity(ActivityList.class, launcher).setup().get();
		// Only services started during setup are queued here, so this must come after the activity
		// is built; if ActivityList started none, this is null and the next two lines cannot run.
		Intent service = shadowOf(app).getNextStartedService();
		// Flags 0 and start id 1 are what a first start by the system delivers.
		Robolectric.buildService(TriggerService.class, service).create().startCommand(0, 1);
		System.out.println("Started: " + launcher.getComponent().getClassName() + ", then " + service.getComponent().getClassName());
		System.out.println("Tasks: " + ((TextView) list.findViewById(R.id.tvTaskCount)).getText());
		ListView rows = (ListView) list.findViewById(R.id.list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each row is built straight from the adapter with no recycled view, so every item
			// prints even if the ListView never laid it out.
			View row = rows.getAdapter().getView(i, null, rows);
			System.out.println("  " + ((TextView) row.findViewById(R.id.tvTitle)).getText() + " | " + ((TextView) row.findViewById(R.id.tvDesc)).getText());
		}
		// The empty-list text is printed only when the activity made that view visible.
		if (list.findViewById(R.id.emptyList).getVisibility() == View.VISIBLE) {
			System.out.println("  " + ((TextView) list.findViewById(R.id.emptyList)).getText());
		}
	}
}
