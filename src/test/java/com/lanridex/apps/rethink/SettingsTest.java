/*
 * Tests the settings screen and the about and help screens it links to. A frequency change must
 * stop and restart TriggerService with the new interval, and the about and help entries must open
 * their activities. About opens a website and a mail chooser, and help loads a bundled asset and
 * keeps link clicks in its own WebView.
 */
package com.lanridex.apps.rethink;

import static com.lanridex.apps.rethink.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings, about and help screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Application app;

	@Before
	public void setUp() {
		app = Ui.app();
	}

	static Intent tapEntry(ActivitySettings s, String key) {
		// Finds the entry by object identity in the adapter, so its position need not be known; it
		// returns the activity started by the click, and throws if the key has no row.
		ListView list = s.getListView();
		Preference p = s.findPreference(key);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == p) {
				shadowOf(list).performItemClick(i);
				return shadowOf(s).getNextStartedActivity();
			}
		}
		throw new AssertionError(key + " not listed");
	}

	@Test
	public void newFrequencyRestartsTheServiceAndEntriesOpenAboutAndHelp() {
		ActivityList list = Robolectric.buildActivity(ActivityList.class).setup().get();
		tap(list, R.id.btnListSettings);
		ActivitySettings s = follow(list, ActivitySettings.class);
		ListPreference freq = (ListPreference) s.findPreference("prefLocationFrequency");
		// Clears services queued earlier, so the next started service is the restart this change
		// causes.
		shadowOf(app).clearStartedServices();
		// Setting the value fires the change listener: the service is stopped first, then started
		// with loc_int set to the new value in milliseconds.
		freq.setValue("3600000");
		assertEquals(TriggerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(TriggerService.class.getName(), started.getComponent().getClassName());
		assertEquals(3600000, started.getIntExtra("loc_int", -1));
		assertEquals(ActivityAbout.class.getName(), tapEntry(s, "prefAbout").getComponent().getClassName());
		assertEquals(ActivityHelp.class.getName(), tapEntry(s, "prefHelp").getComponent().getClassName());
	}

	@Test
	public void aboutSendsTheMailChooserAndOpensTheWebsite() {
		ActivityAbout a = Robolectric.buildActivity(ActivityAbout.class).setup().get();
		tap(a, R.id.btnLanriDex);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://www.developer.example"), web.getData());
		// Opening the website leaves the about screen open; sending mail finishes it.
		assertFalse(a.isFinishing());
		tap(a, R.id.btnContact);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send email", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		// The chooser wraps an ACTION_SEND intent with the rfc822 type, so only mail apps are
		// offered.
		assertArrayEquals(new String[] { "info@developer.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Rethink feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(a.isFinishing());
	}

	@Test
	public void helpShowsTheAssetPageAndKeepsLinksInTheView() throws Exception {
		ActivityHelp h = Robolectric.buildActivity(ActivityHelp.class).setup().get();
		WebView view = (WebView) h.findViewById(R.id.wvHelp);
		assertEquals("file:///android_asset/help.html", shadowOf(view).getLastLoadedUrl());
		// Opening the asset throws if help.html is not packaged, so the test fails even though the
		// WebView only records the URL.
		h.getAssets().open("help.html").close();
		WebViewClient client = shadowOf(view).getWebViewClient();
		assertTrue(client instanceof HelpWebViewClient);
		// Returning true means the client loaded the link in this WebView, so no other activity is
		// started.
		assertTrue(client.shouldOverrideUrlLoading(view, "http://www.developer.example/faq"));
		assertEquals("http://www.developer.example/faq", shadowOf(view).getLastLoadedUrl());
		assertNull(shadowOf(h).getNextStartedActivity());
	}
}
