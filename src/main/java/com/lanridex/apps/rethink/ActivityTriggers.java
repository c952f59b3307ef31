/*
 * Collects trigger conditions (time, location, contact, network) for a new Task built from the
 * "desc" extra, then saves it. Each trigger button, or a checkbox whose trigger has no value yet,
 * opens a picker with startActivityForResult. onActivityResult stores the picker's result on task,
 * and checkCheckboxes ticks the box for each trigger the task has set. Ticking the box of a
 * trigger that already has a value only flips the task's flag. The confirm button saves the task,
 * schedules a time trigger, may start location updates, and returns to ActivityList after a rotate
 * animation.
 */
package com.lanridex.apps.rethink;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

public class ActivityTriggers extends Activity {

    /**
     * These hold the last location picker result before it is copied into task.
     */
    double lat, lng, radius;

    TextView tvTriggers;

    Button btnTime, btnLocation, btnContact, btnNetwork;
    ImageButton btnTriggers;

    CheckBox chkTime, chkLocation, chkContact, chkNetwork;

    /**
     * The single Task being built; every handler reads or writes its *Set flags.
     */
    Task task;
    Typeface font;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_triggers);

        Bundle extras = getIntent().getExtras();
        String desc = extras.getString("desc");

        task = new Task(desc);

        tvTriggers = (TextView) findViewById(R.id.tvTriggers);
        btnTime = (Button) findViewById(R.id.btn_trigger_time);
        btnLocation = (Button) findViewById(R.id.btn_trigger_location);
        btnContact = (Button) findViewById(R.id.btn_trigger_contact);
        btnNetwork = (Button) findViewById(R.id.btn_trigger_network);
        btnTriggers = (ImageButton) findViewById(R.id.btnTriggers);

        chkTime = (CheckBox) findViewById(R.id.chbx_trigger_time);
        chkLocation = (CheckBox) findViewById(R.id.chbx_trigger_location);
        chkContact = (CheckBox) findViewById(R.id.chbx_trigger_contact);
        chkNetwork = (CheckBox) findViewById(R.id.chbx_trigger_network);

        font = Typeface.createFromAsset(getAssets(), "candra.ttf");

        tvTriggers.setTypeface(font);
        btnTime.setTypeface(font);
        btnLocation.setTypeface(font);
        btnContact.setTypeface(font);
        btnNetwork.setTypeface(font);

        btnTime.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                loadTimeIntent();
            }
        });

        btnLocation.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                loadLocationIntent();
            }
        });

        btnContact.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                loadContactIntent();
            }
        });

        btnNetwork.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                loadNetworkIntent();
            }
        });

        btnTriggers.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                btnTriggersClick();
            }
        });

        // If the trigger has no value yet, the tick from this tap is undone and the picker opens;
        // checkCheckboxes ticks the box later.
        chkTime.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (task.timeSet)
                    chkTimeClick();
                else {
                    chkTime.setChecked(false);
                    loadTimeIntent();
                }
            }
        });

        chkLocation.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (task.locationSet)
                    chkLocationClick();
                else {
                    chkLocation.setChecked(false);
                    loadLocationIntent();
                }
            }
        });

        chkContact.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (task.contactSet)
                    chkContactClick();
                else {
                    chkContact.setChecked(false);
                    loadContactIntent();
                }
            }
        });

        chkNetwork.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (task.networkSet)
                    chkNetworkClick();
                else {
                    chkNetwork.setChecked(false);
                    loadNetworkIntent();
                }
            }
        });

        checkCheckboxes();
    }

    /**
     * Re-ticks the boxes for triggers set on task when the activity comes back after being
     * stopped.
     */
    protected void onRestart() {
        super.onRestart();
        checkCheckboxes();
    }

    /**
     * True if the device reports GSM or CDMA telephony; this gates the contact picker.
     */
    private boolean hasTelephony() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM)
                || getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA);
    }

    private void btnTriggersClick() {
        // The adapter is opened here and closed once saving and scheduling are done.
        DBAdapter mDbAdapter = new DBAdapter(this);
        mDbAdapter.open();

        task.setPriority(0);
        // save returns an id, which is passed to scheduleTask along with the task's date and time.
        long id = task.save(this);

        if (task.timeSet) {
            Common.scheduleTask(this, id, task.date, task.time);
            CalendarSync.syncAll(this);
        }

        // The preference is stored as a string with default "300000" and parsed to an int; a value
        // of 0 makes this method register the location listeners itself.
        long interval = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("prefLocationFrequency", "300000"));
        if (task.locationSet && interval == 0) {
            LocationManager mLocationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
            // minTime and minDistance of 0 request every update from the GPS and network
            // providers, delivered to ActivityList's two shared listeners.
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 0, 0, ActivityList.mLocationListeners[0]);
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, 0, ActivityList.mLocationListeners[1]);
        }

        mDbAdapter.close();

        Intent intent = new Intent(this, ActivityList.class);
        // CLEAR_TOP returns to an existing ActivityList in the back stack and removes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Animation rotate =
                AnimationUtils.loadAnimation(this, R.anim.btn_rotate);
        btnTriggers.startAnimation(rotate);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Navigation waits for the rotate animation to end; overridePendingTransition(0,
                // 0) suppresses the window transition.
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Each picker's Common.REQUEST_* code selects the matching branch in onActivityResult.
     */
    private void loadTimeIntent() {
        Intent intent = new Intent(this, ActivityTriggerTime.class);
        // The current date and time are passed only when task.dateSet is true, and
        // ActivityTriggerTime then starts from them.
        if (task.dateSet) {
            intent.putExtra("date", task.date);
            intent.putExtra("time", task.time);
        }
        startActivityForResult(intent, Common.REQUEST_TIME);
    }

    private void loadLocationIntent() {
        Intent intent = new Intent(this, ActivityTriggerLocation.class);
        // The previous coordinates and radius are passed so the location picker can start from
        // them.
        if (task.locationSet) {
            intent.putExtra("lat", task.lat);
            intent.putExtra("lng", task.lng);
            intent.putExtra("radius", task.radius);
        }
        startActivityForResult(intent, Common.REQUEST_LOCATION);
    }

    private void loadContactIntent() {
        // The system contact picker is used only on telephony devices; other devices get an
        // explanatory dialog.
        if (hasTelephony()) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, Common.REQUEST_CONTACT);
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("Not Available")
                    .setMessage("This feature is not available due to hardware reasons: " +
                            "You do not have telephony / SMS features.")
                    .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();

            // The message view is looked up after show(), once the dialog's content exists, to
            // apply the app font.
            Typeface font = Typeface.createFromAsset(getAssets(), "candra.ttf");
            TextView text = (TextView) dialog.findViewById(android.R.id.message);
            text.setTypeface(font);
        }
    }

    private void loadNetworkIntent() {
        Intent intent = new Intent(this, ActivityTriggerNetwork.class);
        startActivityForResult(intent, Common.REQUEST_NETWORK);
    }

    /**
     * Only ticks boxes; unticking is left to the click handlers.
     */
    private void checkCheckboxes() {
        if (task.timeSet) chkTime.setChecked(true);
        if (task.locationSet) chkLocation.setChecked(true);
        if (task.contactSet) chkContact.setChecked(true);
        if (task.networkSet) chkNetwork.setChecked(true);
    }

    /**
     * Reached only when a time value is already set, and it changes only task.timeSet to match the
     * box.
     */
    private void chkTimeClick() {
        if (!chkTime.isChecked()) {
            task.timeSet = false;
            chkTime.setChecked(false);
        } else {
            task.timeSet = true;
            chkTime.setChecked(true);
        }
    }

    private void chkLocationClick() {
        if (!chkLocation.isChecked()) {
            task.locationSet = false;
            chkLocation.setChecked(false);
        } else {
            task.locationSet = true;
            chkLocation.setChecked(true);
        }
    }

    private void chkContactClick() {
        if (!chkContact.isChecked()) {
            task.contactSet = false;
            chkContact.setChecked(false);
        } else {
            task.contactSet = true;
            chkContact.setChecked(true);
        }
    }

    private void chkNetworkClick() {
        if (!chkNetwork.isChecked()) {
            task.networkSet = false;
            chkNetwork.setChecked(false);
        } else {
            task.networkSet = true;
            chkNetwork.setChecked(true);
        }
    }

    /**
     * Any result code other than RESULT_OK, such as from a cancelled picker, leaves task
     * unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
        if (requestCode == Common.REQUEST_TIME) { // Time activity
            if (resultCode == RESULT_OK) {
                // Get the result
                String time = data.getStringExtra("time");
                String date = data.getStringExtra("date");

                // The strings are ActivityTriggerTime's "time" and "date" extras.
                task.setTime(time);
                task.setDate(date);

            }
        } else if (requestCode == Common.REQUEST_LOCATION) { // Location Activity
            if (resultCode == RESULT_OK) {
                // Get the result
                lat = data.getDoubleExtra("lat", 0.0);
                lng = data.getDoubleExtra("lng", 0.0);
                radius = data.getDoubleExtra("radius", 0.0);
                // Direction is always passed as 0 from here.
                int direction = 0;

                task.setLocation(lat, lng, direction, radius);

            }
        } else if (requestCode == Common.REQUEST_CONTACT) { // Contact Activity
            if (resultCode == RESULT_OK) {
                // Get the result
                Uri contactData = data.getData();
                // Queries the picked contact's URI and stores only the first row's _ID; an empty
                // cursor leaves the contact unset.
                Cursor c = managedQuery(contactData, null, null, null, null);
                if (c.moveToFirst()) {
                    long id = c.getLong(c.getColumnIndex(ContactsContract.Contacts._ID));
                    task.setContact(id);
                }
            }
        } else if (requestCode == Common.REQUEST_NETWORK) { // Network Activity
            if (resultCode == RESULT_OK) {
                // Get the result
                String network = data.getStringExtra("network");
                // The value is the "network" string extra from ActivityTriggerNetwork.
                task.setNetwork(network);
            }
        }
    }
}
