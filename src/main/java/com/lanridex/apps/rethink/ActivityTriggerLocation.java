/*
 * Lets the user choose a trigger point and radius on a map and returns them to the caller as
 * "lat", "lng" and "radius" extras. The list shows a "Saved Locations" header and rows read from
 * DBAdapter. Once the LoadPlaces task finishes, it also shows a "Nearby Locations" header and the
 * places found around lastPoint. A list tap, a long press on the map or the device's last known
 * fix sets lastPoint, and pinCircleAndMoveToPoint redraws the circle using the radius taken from
 * the seek bar. Confirming a list pick returns at once, while a map pick first offers to save the
 * location.
 */
package com.lanridex.apps.rethink;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class ActivityTriggerLocation extends FragmentActivity implements
		SeekBar.OnSeekBarChangeListener, GoogleMap.OnMapLongClickListener {

	private GoogleMap mMap;
	private SeekBar mRadiusBar;
	private double radius;
	/**
	 * fromList is true at start-up and after a list tap, and false after a map long press, so
	 * confirm offers saving only for map picks. hazInternetz stays false unless nearby search is
	 * on and a connection was found.
	 */
	private boolean fromList = true, hazInternetz;

	private ProgressDialog pDialog;
	private LocationManager lm;
	private ListView listView;
	private GooglePlaces googlePlaces;
	private PlacesList nearPlaces;
	/**
	 * Each adapter row carries a db id: -2 for header rows, -1 for nearby places, and otherwise
	 * the saved location's row id.
	 */
	LocationListAdapter adapter;
	private DBAdapter mDbAdapter;

	public static final double RADIUS_OF_EARTH_METERS = 6371009;
	public static final int RADIUS_MAX = 30000;
	public static final int CONTEXT_MENU_DELETE = Menu.FIRST;

	SharedPreferences sharedPrefs;
	/**
	 * Seek bar position from 0 to 100; both radius and zoom are derived from it.
	 */
	private int progress = 10;
	private int zoom = 18;
	/**
	 * Nearby search radius in meters, replaced from preferences in onCreate.
	 */
	private int searchRadius = 5000;
	/**
	 * The point the circle is drawn around and that confirm returns; LoadPlaces also searches
	 * around it.
	 */
	private LatLng lastPoint;
	private boolean searchNearby;
	ImageButton confirm;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		confirm = (ImageButton) findViewById(R.id.btnLocationConfirm);
		mRadiusBar = (SeekBar) findViewById(R.id.radiusBar);
		mRadiusBar.setMax(100);
		// The bar listener is attached only in setUpMap, so radius and zoom are computed directly
		// here; progress 10 gives about 22 m and zoom 18.
		mRadiusBar.setProgress(progress);
		updateRadiusToProgress();
		updateZoomToProgress();
		listView = (ListView) findViewById(R.id.listPlaces);
		setUpMapIfNeeded();

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference is stored as a string, so it is parsed to meters here.
		searchRadius = Integer.parseInt(sharedPrefs.getString(
				"prefNearbyRadius", "5001"));
		searchNearby = sharedPrefs.getBoolean("prefNearby", true);

		mDbAdapter = new DBAdapter(this);
		mDbAdapter.open();

		this.adapter = new LocationListAdapter(this);
		this.adapter.addItem("Saved Locations", -2);
		loadSavedLocations();
		if (searchNearby) {
			// Check whether the device can reach the internet
			ConnectionDetector cd = new ConnectionDetector(
					getApplicationContext());

			hazInternetz = cd.isConnectingToInternet();

			// Without network access nearby places can't be loaded, so tell
			// the user.
			if (!hazInternetz) {
				Toast.makeText(getBaseContext(),
						"Could not load nearby locations, no internet access",
						Toast.LENGTH_SHORT).show();
			}
		}

		// Any incoming params? If this is set there should be no Initial
		// location search.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			double lat = extras.getDouble("lat");
			double lng = extras.getDouble("lng");
			double r = extras.getDouble("radius");
			// getDouble yields 0 for a missing key, so a point with a latitude or longitude of
			// exactly 0 counts as no input and the current fix is used instead.
			if (lat != 0 && lng != 0) {
				radius = r;
				lastPoint = new LatLng(lat, lng);
				// If the map listener is already attached and the value differs, setProgress fires
				// onProgressChanged, which recomputes radius from the integer progress and
				// replaces the passed radius.
				setProgressFromRadius(radius);
				mRadiusBar.setProgress(progress);
				pinCircleAndMoveToPoint(lastPoint);
				if (hazInternetz && searchNearby) {
					new LoadPlaces().execute();
				}
			} else {
				getCurrentLocation();
			}
		} else {
			getCurrentLocation();
		}
		listView.setAdapter(this.adapter);
		registerForContextMenu(listView);

		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (lastPoint != null) {
					if (fromList)
						animateAndProceedConfirm();
					else
						showSaveDialog();
				} else {
					Toast.makeText(getBaseContext(),
							getResources().getString(R.string.select_location),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				fromList = true;
				// Nearby places are the last rows, so subtracting the non-place row count indexes
				// results. For example, with 1 header, 3 saved rows, 1 header and 5 places (count
				// 10), position 5 maps to 5 - (10 - 5) = 0.
				if (adapter.getItemDbId(position) == -1) {
					// Have to account for Title items in listView
					int newPosition = position
							- (adapter.getCount() - nearPlaces.results.size());
					lastPoint = new LatLng(
							nearPlaces.results.get(newPosition).geometry.location.lat,
							nearPlaces.results.get(newPosition).geometry.location.lng);
				} else if (adapter.getItemDbId(position) != -2) {
					double[] coords = mDbAdapter.getLocationCoords(adapter
							.getItemDbId(position));
					lastPoint = new LatLng(coords[0], coords[1]);
				}
				mMap.clear();
				pinCircleAndMoveToPoint(lastPoint);
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// A header row (-2) is no place, so it offers no delete.
		if (adapter.getItemDbId(((AdapterView.AdapterContextMenuInfo) menuInfo).position) != -2)
			menu.add(0, CONTEXT_MENU_DELETE, 0, "Delete location");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = info.position;

		switch (item.getItemId()) {
		case CONTEXT_MENU_DELETE:
			// Removes both the database row and the list row, and a nearby place's entry in its
			// results, so the offset used on item click still holds.
			if (adapter.getItemDbId(position) == -1)
				nearPlaces.results.remove(position - (adapter.getCount() - nearPlaces.results.size()));
			mDbAdapter.deleteLocation(adapter.getItemDbId(position));
			adapter.removeItem(position);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	protected void onDestroy() {
		// Closes the adapter opened in onCreate, on every way out of the screen.
		mDbAdapter.close();
		super.onDestroy();
	}

	/**
	 * Column 0 is the row id and column 1 the name; these rows follow the header added in onCreate
	 * and come before any nearby rows.
	 */
	private void loadSavedLocations() {
		if (mDbAdapter != null) {
			Cursor c = mDbAdapter.fetchLocations();
			if (c.moveToFirst()) {
				do {
					adapter.addItem(c.getString(1), c.getInt(0));
				} while (c.moveToNext());
			}
			c.close();
			adapter.notifyDataSetChanged();
		}
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		// The seek bar only affects the radius once the map exists, because its listener is
		// attached here.
		mRadiusBar.setOnSeekBarChangeListener(this);
		mMap.setOnMapLongClickListener(this);
		mMap.setMyLocationEnabled(true);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar == mRadiusBar) {
			// The parameter shadows the field, so this. is needed to store it.
			this.progress = progress;
			updateRadiusToProgress();
			updateZoomToProgress();
			if (lastPoint != null)
				pinCircleAndMoveToPoint(lastPoint);
		}
	}

	public void onMapLongClick(LatLng point) {
		// Marks the point as a map pick, so confirm will offer to save it.
		fromList = false;
		lastPoint = point;
		pinCircleAndMoveToPoint(point);
	}

	// Maps the bar's progress logarithmically onto a radius of 10 to
	// RADIUS_MAX meters
	private void updateRadiusToProgress() {
		int minp = 0;
		int maxp = 100;
		double minv = Math.log(10);
		double maxv = Math.log(RADIUS_MAX);

		double scale = (maxv - minv) / (maxp - minp);
		// Progress 0 gives 10 m, 100 gives 30000 m, and 50 gives exp(ln 10 + 50 × 0.0801) ≈ 548 m,
		// so each step multiplies the radius by about 1.083.
		radius = Math.exp(minv + scale * (progress - minp));
	}

	private void setProgressFromRadius(double radius) {
		int minp = 0;
		int maxp = 100;
		double minv = Math.log(10);
		double maxv = Math.log(RADIUS_MAX);

		double scale = (maxv - minv) / (maxp - minp);
		// With scale ≈ 0.0801, the 2π and −78 terms add about 0.48 to the exact inverse of
		// updateRadiusToProgress before truncation: radius 10 gives 0.48 → 0, and 30000 gives
		// 100.48 → 100.
		progress = (int) ((2 * Math.PI + Math.log(radius) - minv) / scale - 78);
	}

	private void updateZoomToProgress() {
		// Integer division: progress 0–9 gives zoom 19, 10–19 gives 18, and 100 gives 9, so larger
		// circles zoom out.
		zoom = 19 - (progress / 10);
	}

	private void pinCircleAndMoveToPoint(LatLng point) {
		// Clearing first keeps exactly one circle and marker on the map.
		mMap.clear();

		mMap.addCircle(new CircleOptions().center(point).radius(radius)
				.strokeWidth(2).strokeColor(Color.argb(70, 58, 78, 88))
				.fillColor(Color.argb(70, 10, 128, 188)));
		mMap.addMarker(new MarkerOptions().position(point).title("Trigger")
				.snippet("Radius: " + radius + "m"));
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(point, zoom);
		mMap.animateCamera(cu);
	}

	private void getCurrentLocation() {
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Location bestResult = null;
		long bestTime = Long.MIN_VALUE;
		float bestAccuracy = Float.MAX_VALUE;
		List<String> matchingProviders = lm.getAllProviders();
		for (String provider : matchingProviders) {
			Location location = lm.getLastKnownLocation(provider);

			if (location != null) {
				float accuracy = location.getAccuracy();
				long time = location.getTime();

				// The lowest accuracy value wins; time only breaks the choice while no fix with an
				// accuracy below Float.MAX_VALUE has been seen.
				if (accuracy < bestAccuracy) {
					bestResult = location;
					bestAccuracy = accuracy;
					bestTime = time;
				} else if (bestAccuracy == Float.MAX_VALUE && time > bestTime) {
					bestResult = location;
					bestTime = time;
				}
			}
		}
		// If no provider has a last fix, nothing is pinned and lastPoint stays null until a place
		// is picked.
		if (bestResult != null) {
			// lastPoint must be set before LoadPlaces starts, since its background step reads it.
			lastPoint = new LatLng(bestResult.getLatitude(),
					bestResult.getLongitude());
			if (hazInternetz && searchNearby) {
				new LoadPlaces().execute();
			}
			pinCircleAndMoveToPoint(new LatLng(bestResult.getLatitude(),
					bestResult.getLongitude()));
		}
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
				// The result is sent only after the exit animation ends, and it uses the same keys
				// onCreate reads, so passing it back reopens the screen at this point and radius.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("lat", lastPoint.latitude);
				returnIntent.putExtra("lng", lastPoint.longitude);
				returnIntent.putExtra("radius", radius);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}

	private void showSaveDialog() {
		final EditText input = new EditText(this);

		input.setInputType(InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);

		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(
				"Save Location").setMessage(
				"Would you like to save the location for future use ?")
				.setView(input).setPositiveButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Stores the name as typed with the point, then closes the adapter
								// before leaving.
								mDbAdapter.createLocation(input.getText()
										.toString(), lastPoint.latitude,
										lastPoint.longitude);
								// Done! Lets travel back!
								mDbAdapter.close();
								animateAndProceedConfirm();
							}
						})
				.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Done! Lets travel back!
						animateAndProceedConfirm();
					}
				}).show();

		// The message view exists only after show(), so its typeface is set afterwards.
		TextView text = (TextView) alertDialog
				.findViewById(android.R.id.message);
		Typeface font = Typeface.createFromAsset(getAssets(), "candra.ttf");
		text.setTypeface(font);
	}

	// Async Background Task to load Places by interwebz
	class LoadPlaces extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Show Progress bar before making server call
			pDialog = new ProgressDialog(ActivityTriggerLocation.this);
			pDialog.setMessage(Html
					.fromHtml("<b>Nearby</b><br/>Loading nearby places..."));
			pDialog.setIndeterminate(false);
			// Not cancelable, so the dialog blocks the screen until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		// Getting all Places in background thread
		protected String doInBackground(String... args) {
			// creating Places class object
			googlePlaces = new GooglePlaces();

			try {
				// An exception is printed and swallowed, leaving nearPlaces as it was (null on the
				// first run), which onPostExecute reports as an error.
				nearPlaces = googlePlaces.search(lastPoint.latitude,
						lastPoint.longitude, searchRadius, null);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		// After completing background task
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// onPostExecute already runs on the UI thread, so this runnable runs there too.
			runOnUiThread(new Runnable() {
				public void run() {
					String status = "";
					// status defaults to an empty string, so a null response or status reaches the
					// error toast.
					if (nearPlaces != null && nearPlaces.status != null) {
						status = nearPlaces.status;
					}
					if (status.equals("OK")) {
						if (nearPlaces.results != null) {
							// Nearby rows are appended last; the offset in the click and delete
							// handlers relies on this.
							adapter.addItem("Nearby Locations", -2);
							// Then go through the rest of the items
							for (Place p : nearPlaces.results) {
								adapter.addItem(p.name, -1);
							}
						}
					} else {
						// Let user know it won't load nearby items
						Toast.makeText(
								getBaseContext(),
								"Could not load nearby locations, error fetching data.",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
