/*
 * Shows the about screen with one asset font applied to its three text views and two buttons, and
 * hands each button's click to an outside app. The contact button builds a prefilled email and
 * opens a chooser, then finishes this screen. The other button opens a web page and leaves this
 * screen on the back stack.
 */
package com.lanridex.apps.rethink;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ActivityAbout extends Activity {
	Typeface font;
	TextView tvAbout;
	Button btnContact;
	Button btnLanriDex;
	TextView tvAbout2;
	TextView tvDevs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		tvAbout = (TextView) findViewById(R.id.tvAbout);
		tvAbout2 = (TextView) findViewById(R.id.tvAbout2);
		tvDevs = (TextView) findViewById(R.id.tvDevs);
		btnContact = (Button) findViewById(R.id.btnContact);
		btnLanriDex = (Button) findViewById(R.id.btnLanriDex);
		// The typeface is created once here and shared by all five views below, rather than loaded
		// once per view.
		font = Typeface.createFromAsset(getAssets(), "candra.ttf");
		tvAbout.setTypeface(font);
		tvAbout2.setTypeface(font);
		tvDevs.setTypeface(font);
		btnContact.setTypeface(font);
		btnLanriDex.setTypeface(font);
		
		btnContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmail();
			}
		});
		
		btnLanriDex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWebsite();
			}
		});
	}

	private void sendEmail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		String aEmailList[] = { "info@developer.example" };

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				getResources().getString(R.string.email_subject));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				getResources().getString(R.string.email_text));

		// The message/rfc822 type limits the chooser to apps that handle email messages rather
		// than to every app that accepts plain text.
		emailIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(emailIntent,
				getResources().getString(R.string.email_title)));
		// Finishing right after starting the chooser means that returning from the mail app skips
		// past the about screen.
		finish();
	}
	
	private void openWebsite(){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example"));
		startActivity(browserIntent);
	}

}
