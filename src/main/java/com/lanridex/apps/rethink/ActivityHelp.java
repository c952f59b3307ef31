/*
 * Loads the bundled help.html page from the app's assets into the help layout's WebView, with page
 * loads handled by a HelpWebViewClient.
 */
package com.lanridex.apps.rethink;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the help page from the app's assets.
 */
public class ActivityHelp extends Activity {
	WebView wvHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		wvHelp = (WebView) findViewById(R.id.wvHelp);
		wvHelp.setWebViewClient(new HelpWebViewClient());
		wvHelp.loadUrl("file:///android_asset/help.html");
	}
}
