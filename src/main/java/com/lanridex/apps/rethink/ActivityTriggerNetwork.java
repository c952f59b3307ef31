/*
 * Lists the Wi-Fi networks configured on the device, or a stored copy of them when the live list
 * is unavailable, and returns the one the user taps or types as the "network" result extra.
 * Whenever the live list is available, onCreate replaces the stored copy with it, then closes the
 * database adapter before returning. Every input path ends in animateAndProceedConfirm, which sets
 * the result and finishes after the exit animation.
 */
package com.lanridex.apps.rethink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ActivityTriggerNetwork extends Activity {
	WifiManager wifi = null;
	ImageButton confirm;
	EditText etNetwork;
	TextView tvNetworkName, tvNetworkList;
	Typeface font;

	/**
	 * Holds the picked or typed name that animateAndProceedConfirm returns.
	 */
	String network;

	DBAdapter mDbAdapter;
	ListView list;
	/**
	 * Backs the list adapter; the item click indexes it directly by position.
	 */
	ArrayList<String> listArray;
	NetworkListAdapter adapter;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network);

		mDbAdapter = new DBAdapter(this);
		mDbAdapter.open();

		confirm = (ImageButton) findViewById(R.id.btnNetworkDone);
		font = Typeface.createFromAsset(getAssets(), "candra.ttf");
		tvNetworkName = (TextView) findViewById(R.id.tvNetworkName);
		tvNetworkList = (TextView) findViewById(R.id.tvNetworkList);
		etNetwork = (EditText) findViewById(R.id.etNetwork);

		tvNetworkName.setTypeface(font);
		tvNetworkList.setTypeface(font);
		animateConfirmIn();

		TextView.OnEditorActionListener keyboardListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView exampleView, int actionId,
					KeyEvent event) {
				// if enter pressed
				if (actionId == EditorInfo.IME_NULL
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (etNetwork.getText().length() > 0) {
						network = etNetwork.getText().toString();
						animateAndProceedConfirm();
					} else {
						Toast.makeText(getBaseContext(),
								getResources().getString(R.string.enter_some_text),
								Toast.LENGTH_SHORT).show();
					}
				}

				// Returning true for every action means the editor never applies its own default
				// handling.
				return true;
			}
		};

		etNetwork.setOnEditorActionListener(keyboardListener);

		listArray = new ArrayList<String>();
		list = (ListView) findViewById(R.id.listNetwork);
		adapter = new NetworkListAdapter(this, R.layout.text_list_item,
				listArray);

		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		list.setAdapter(adapter);

		// Without a WifiManager the screen closes at once without setting a result, so the caller
		// receives RESULT_CANCELED.
		if (wifi == null) {
			mDbAdapter.close();
			finish();
			return;
		}
		List<WifiConfiguration> configs = wifi.getConfiguredNetworks();
		if (configs != null) {
			mDbAdapter.clearNetworks();
			for (WifiConfiguration conf : configs) {
				// Configured SSIDs are usually wrapped in double quotes, which are stripped here
				// along with single quotes. Inserting at index 0 shows the networks in reverse
				// order.
				String s = conf.SSID.replace("\"", "").replace("'", "");
				listArray.add(0, s);
				// The stored list is replaced by the configured networks each time the screen
				// opens, so the fallback list below has entries when the live list is unavailable.
				mDbAdapter.createNetwork(conf.SSID);
			}
			adapter.notifyDataSetChanged();
		} else {
			if (mDbAdapter == null) {
				return;
			}
			// Wi-Fi list unavailable, fall back to the stored networks
			Cursor c = mDbAdapter.fetchNetworks();
			if (c.moveToFirst()) {
				do {
					// Stored rows hold the raw SSID in column 1, so the quotes are stripped on
					// read.
					network = c.getString(1).replace("\"", "");
					network = network.replace("'", "");
					listArray.add(0, network);
				} while (c.moveToNext());
				adapter.notifyDataSetChanged();
			} else {
				// With nothing stored, the list heading is hidden.
				tvNetworkList.setVisibility(View.GONE);
			}
			c.close();
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int i, long l) {
				// A tapped row is returned as shown, and any typed text is ignored.
				network = listArray.get(i);
				Intent returnIntent = new Intent();
				returnIntent.putExtra("network", network);
				setResult(RESULT_OK, returnIntent);
				// Done! Lets travel back!
				animateAndProceedConfirm();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (etNetwork.getText().length() > 0) {
					network = etNetwork.getText().toString();
					animateAndProceedConfirm();
				} else {
					Toast.makeText(getBaseContext(),
							getResources().getString(R.string.enter_some_text),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The database is used only during onCreate; none of the listeners touch it.
		mDbAdapter.close();
	}

	private void animateConfirmIn() {
		Animation animConfirm;
		// Picks the portrait or landscape variant to match the exit animation used in
		// animateAndProceedConfirm.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			animConfirm = AnimationUtils.loadAnimation(this,
					R.anim.btn_translate_down_in);
		else
			animConfirm = AnimationUtils.loadAnimation(this,
					R.anim.btn_translate_right_in);
		confirm.startAnimation(animConfirm);
	}

	private void animateAndProceedConfirm() {
		Animation animConfirm;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			animConfirm = AnimationUtils.loadAnimation(this,
					R.anim.btn_translate_down_out);
		else
			animConfirm = AnimationUtils.loadAnimation(this,
					R.anim.btn_translate_right_out);
		confirm.startAnimation(animConfirm);
		animConfirm.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				Intent returnIntent = new Intent();
				// network was set by the caller path, either a list tap or a non-empty typed
				// entry.
				returnIntent.putExtra("network", network);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}
}
