/*
 * Edits one stored task chosen by the "editedId" extra: the row is loaded into a Task, and its
 * description plus its time, location, contact and network triggers are shown. Each trigger is set
 * through a sub-activity whose result lands in onActivityResult, or cleared by its cancel button.
 * All edits stay in the in-memory task until btnSaveClick rewrites the row, and only when
 * taskModified is true. Delete takes two taps, and cancelDelete reverts the pending confirmation
 * on most other interactions. Save, delete and the done dialog's yes all leave through
 * animateButtonsOut, which finishes the activity when the save button's animation ends.
 */
package com.lanridex.apps.rethink;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

public class ActivityEditTask extends Activity {
	
	/**
	 * Used only in onCreate to read the task row, and closed there; onActivityResult uses its own
	 * local cursor.
	 */
	Cursor c;
	DBAdapter mDbAdapter;
	
	EditText etEditWhat;
	RelativeLayout rlEditTask;
	ImageButton btnDelete;
	ImageButton btnSave;
	String[] created;
	int taskId = 0;
	int direction;
	/**
	 * Row id of the task being edited, taken from the intent extra; every database call here is
	 * keyed on it.
	 */
	int editedId;
	/**
	 * Holds the stored done flag so the reopen dialog can set it to 0 before btnSaveClick copies
	 * it into task.
	 */
	int done;
	/**
	 * True from the first delete tap until a second tap deletes or cancelDelete reverts the button
	 * image.
	 */
	boolean btnDeleteConfirm;
	/**
	 * Set by every trigger button, every clear button, a tap on the text field and the done
	 * dialog's yes; btnSaveClick writes nothing while it is false.
	 */
	boolean taskModified;
	Button btnTime;
	Button btnLocation;
	Button btnContact;
	Button btnNetwork;
	Button btnTimeCancel;
	Button btnLocationCancel;
	Button btnContactCancel;
	Button btnNetworkCancel;
	/**
	 * In-memory copy of the row that every trigger change edits; it reaches the database only
	 * through task.save in btnSaveClick.
	 */
	Task task;
	/**
	 * Becomes ACTION_DEL after a confirmed delete, so animateButtonsOut adds a slide-away exit
	 * transition only in that case.
	 */
	int action = 0;
	final int ACTION_DEL = 1;
	Typeface font;
	/**
	 * Location state as loaded, so btnSaveClick can tell a newly added location from one that
	 * already existed.
	 */
	boolean locWasSet = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_edit_task);
				
		mDbAdapter = new DBAdapter(this);
		// The adapter stays open for the activity's life because save, delete and priority lookups
		// use it; onDestroy closes it.
		mDbAdapter.open();
		
		// Get the id of the edited task
		Bundle extras = getIntent().getExtras();
		editedId = extras.getInt("editedId");
		
		btnSave = (ImageButton) this.findViewById(R.id.btnTaskSave);
		btnDelete = (ImageButton) this.findViewById(R.id.btnTaskDelete);
		btnTime = (Button) this.findViewById(R.id.btn_edit_time);
		btnLocation = (Button) this.findViewById(R.id.btn_edit_location);
		btnContact = (Button) this.findViewById(R.id.btn_edit_contact);
		btnNetwork = (Button) this.findViewById(R.id.btn_edit_network);
		btnTimeCancel = (Button) this.findViewById(R.id.btn_edit_time_cancel);
		btnLocationCancel = (Button) this.findViewById(R.id.btn_edit_location_cancel);
		btnContactCancel = (Button) this.findViewById(R.id.btn_edit_contact_cancel);
		btnNetworkCancel = (Button) this.findViewById(R.id.btn_edit_network_cancel);
		etEditWhat = (EditText) this.findViewById(R.id.etEditWhat);
		rlEditTask = (RelativeLayout) this.findViewById(R.id.rlEditTask);
		font = Typeface.createFromAsset(getAssets(), "candra.ttf");
		btnTime.setTypeface(font);
		btnLocation.setTypeface(font);
		btnContact.setTypeface(font);
		btnNetwork.setTypeface(font);
		etEditWhat.setTypeface(font);
		
		// Load values from database
		c = mDbAdapter.fetchTask(editedId);
		// The task is built from the first row and the cursor closed at once, so everything after
		// this reads only task.
		c.moveToFirst();
		task = new Task(c);
		c.close();
		// Copied before the done dialog can appear, so its yes button has a value to override.
		done = task.done;
		
		// If the task is marked as done, show a dialog asking whether we want to yep or nope
		if (task.done==1)
			showIsDoneDialog();
		
		locWasSet = task.locationSet;
		
		// Put the task description on the EditText
		etEditWhat.setText(task.description);
		
		// Tapping the background is one of the ways to back out of a pending delete confirmation.
		rlEditTask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDelete();
			}
		});
				
		// The exit animation runs whatever btnSaveClick did, so an empty description shows its
		// toast and the screen still closes.
		btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	btnSaveClick();
            	animateButtonsOut();
            }                
        });
		
		btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	btnDeleteClick();
            }                
        });
		
		// Passing the current date and time lets the picker start from them. taskModified is set
		// on launch, so even a cancelled picker makes save rewrite the row.
		btnTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDelete();
				Intent myIntent = new Intent(ActivityEditTask.this, ActivityTriggerTime.class);   
				if (task.dateSet) {
					myIntent.putExtra("date", task.date);
					myIntent.putExtra("time", task.time);
				}
				   
				startActivityForResult(myIntent, Common.REQUEST_TIME);
				taskModified = true;
			}
		});
		
		// The current lat, lng and radius go to the picker only when a location exists; the result
		// returns under REQUEST_LOCATION.
		btnLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDelete();
				Intent myIntent = new Intent(ActivityEditTask.this, ActivityTriggerLocation.class);   
				if (task.locationSet) {
					myIntent.putExtra("lat", task.lat);
					myIntent.putExtra("lng", task.lng);
					myIntent.putExtra("radius", task.radius);
				}
				startActivityForResult(myIntent, Common.REQUEST_LOCATION);
				taskModified = true;
			}
		});
		
		btnContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDelete();
				// Picking a contact is offered only on devices reporting GSM or CDMA telephony;
				// other devices get an explanatory dialog instead.
				if (hasTelephony()) {
					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, Common.REQUEST_CONTACT);
					taskModified = true;
				} else {
					AlertDialog dialog = new AlertDialog.Builder(ActivityEditTask.this)
				    .setTitle("Not Available")
				    .setMessage("This feature is not available due to hardware reasons: You do not have telephony / SMS features.")
				    .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) { 
				        	// Nothing
				        }
				     })
				     .show();
					// The font goes onto the message view after show(), because the dialog's views
					// are only created once it is shown.
					Typeface font = Typeface.createFromAsset(getAssets(), "candra.ttf");
				    TextView textView = (TextView) dialog.findViewById(android.R.id.message);
				    textView.setTypeface(font);
				}
			}
		});
		
		btnNetwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDelete();
				// No current network is passed, so the picker always starts without a
				// preselection.
				Intent myIntent = new Intent(ActivityEditTask.this, ActivityTriggerNetwork.class);   
				startActivityForResult(myIntent, Common.REQUEST_NETWORK);
				taskModified = true;
			}
		});
		
		btnTimeCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDelete();
				// Clearing changes only task; fillTriggers then redraws the four buttons from
				// task's set flags, hiding this cancel button.
				task.setTime(null);
				task.setDate(null);
				fillTriggers();
				taskModified = true;
			}
		});
		
		btnLocationCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDelete();
				task.setLocation(-1, -1, -1, -1);
				fillTriggers();
				taskModified = true;
			}
		});
		
		btnContactCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDelete();
				task.setContact(-1);
				fillTriggers();
				taskModified = true;
			}
		});
		
		btnNetworkCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDelete();
				task.setNetwork(null);
				fillTriggers();
				taskModified = true;
			}
		});
		
		etEditWhat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDelete();
				taskModified = true;
			}
		});
		
		// A press of the enter key arrives as IME_NULL with a key event; only its ACTION_DOWN
		// saves, so one press saves once rather than on both down and up. Returning true consumes
		// every editor action.
		OnEditorActionListener keyboardListener = new OnEditorActionListener() {

		    @Override
		    public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_NULL  
		            && event.getAction() == KeyEvent.ACTION_DOWN) {
		            btnSaveClick();
		            animateButtonsOut();
		        }
		        return true;
		    }
		};
		etEditWhat.setOnEditorActionListener(keyboardListener);
		
		// Buttons are filled from the loaded task before the entry animation, so they never show
		// placeholder text.
		fillTriggers();
		animateButtonsIn();
	}
	
	private boolean hasTelephony() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM)
				|| getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA);
	}
	
	/**
	 * Yes reopens the task: it clears done, marks the task modified, saves and leaves. No only
	 * closes the dialog, so the task stays done unless a later save writes it back unchanged.
	 */
	private void showIsDoneDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
		    .setTitle(getResources().getString(R.string.done_task_title))
		    .setMessage(getResources().getString(R.string.done_task_msg))
		    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) { 
		        	taskModified = true;
		        	done = 0;
		        	btnSaveClick();
		        	animateButtonsOut();
		        }
		     })
		    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) { 
		        	// nothing
		        }
		     })
		     .show();

		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		textView.setTypeface(font);
	}
	
	/**
	 * Each trigger either shows its value in the dark colour with an enabled, visible cancel
	 * button, or shows the set_btn text with its cancel button disabled and hidden. Time counts as
	 * set only when both date and time are.
	 */
	private void fillTriggers() {
		// Date and Time
		if (task.dateSet && task.timeSet) {	
			btnTime.setText(task.time + " | " + task.date);
			btnTime.setTextColor(getResources().getColor(R.color.dark));
			btnTimeCancel.setEnabled(true);
			btnTimeCancel.setVisibility(View.VISIBLE);
		} else {
			btnTime.setText(getResources().getString(R.string.set_btn));
			btnTime.setTextColor(getResources().getColor(R.color.btn_menu));
			btnTimeCancel.setEnabled(false);
			btnTimeCancel.setVisibility(View.INVISIBLE);
		}
		
		// Location
		if (task.locationSet) {
			String lats = Double.toString(task.lat);
			String lngs = Double.toString(task.lng);
			// Truncated without rounding to keep the label short: lat 51.123456 becomes "51.123"
			// and lng -0.127758 becomes "-0.127".
			if (lats.length() > 6) lats = lats.substring(0, 6);
			if (lngs.length() > 6) lngs = lngs.substring(0, 6);
			btnLocation.setText("Lt:" + lats + " Lg:" + lngs);
			btnLocation.setTextColor(getResources().getColor(R.color.dark));
			btnLocationCancel.setEnabled(true);
			btnLocationCancel.setVisibility(View.VISIBLE);
		} else {
			btnLocation.setText(getResources().getString(R.string.set_btn));
			btnLocation.setTextColor(getResources().getColor(R.color.btn_menu));
			btnLocationCancel.setEnabled(false);
			btnLocationCancel.setVisibility(View.INVISIBLE);
		}
		
		// Contact
		if (task.contactSet) {
			// The contact name is looked up again from the stored contact id on every refresh.
			btnContact.setText(DBAdapter.getNameWithId(this, task.contact));
			btnContact.setTextColor(getResources().getColor(R.color.dark));
			btnContactCancel.setEnabled(true);
			btnContactCancel.setVisibility(View.VISIBLE);
		} else {
			btnContact.setText(getResources().getString(R.string.set_btn));
			btnContact.setTextColor(getResources().getColor(R.color.btn_menu));
			btnContactCancel.setEnabled(false);
			btnContactCancel.setVisibility(View.INVISIBLE);
		}
		
		// Network
		if (task.networkSet) {
			btnNetwork.setText(task.network);
			btnNetwork.setTextColor(getResources().getColor(R.color.dark));
			btnNetworkCancel.setEnabled(true);
			btnNetworkCancel.setVisibility(View.VISIBLE);
		} else {
			btnNetwork.setText(getResources().getString(R.string.set_btn));
			btnNetwork.setTextColor(getResources().getColor(R.color.btn_menu));
			btnNetworkCancel.setEnabled(false);
			btnNetworkCancel.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Picks the entry animations by orientation: vertical slides in portrait and horizontal slides
	 * in landscape, matching animateButtonsOut.
	 */
	private void animateButtonsIn() {
		Animation AnimDelete;
		Animation AnimSave;
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			AnimDelete = AnimationUtils.loadAnimation(this, R.anim.btn_translate_up_in);
			AnimSave = AnimationUtils.loadAnimation(this, R.anim.btn_translate_down_in);
		} else {
			AnimDelete = AnimationUtils.loadAnimation(this, R.anim.btn_translate_left_in);
			AnimSave = AnimationUtils.loadAnimation(this, R.anim.btn_translate_right_in);
		}
		
		btnDelete.startAnimation(AnimDelete);
		btnSave.startAnimation(AnimSave);
	}
	
	private void animateButtonsOut() {
		Animation AnimDelete;
		Animation AnimSave;
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			AnimDelete = AnimationUtils.loadAnimation(this, R.anim.btn_translate_up_out);
			AnimSave = AnimationUtils.loadAnimation(this, R.anim.btn_translate_down_out);
		} else {
			AnimDelete = AnimationUtils.loadAnimation(this, R.anim.btn_translate_left_out);
			AnimSave = AnimationUtils.loadAnimation(this, R.anim.btn_translate_right_out);
		}
		
		btnSave.startAnimation(AnimSave);
		btnDelete.startAnimation(AnimDelete);

		// The listener is attached after startAnimation, which still works because the animation
		// ends on a later frame. finish() runs at the end of the save animation, so the buttons
		// slide out before the screen closes.
		AnimSave.setAnimationListener(new AnimationListener () {
	        public void onAnimationStart(Animation animation) {}
	        public void onAnimationRepeat(Animation animation) {}

	        public void onAnimationEnd(Animation animation) {
	        	ActivityEditTask.this.finish();
	        	if (action == ACTION_DEL) {
	        		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	        			// Called right after finish(): no enter animation, and this screen slides
	        			// away to show it was deleted.
	        			ActivityEditTask.this.overridePendingTransition(0, R.anim.activity_translate_up);
	        		} else {
	        			ActivityEditTask.this.overridePendingTransition(0, R.anim.activity_translate_left);
	        		}
	        			
	        	}
	        }
	    });
	}
	
	/**
	 * Rebuilds task from the screen, rereading priority from the stored row because this screen
	 * cannot edit it. An empty description only shows a toast. An unmodified task writes nothing.
	 * Otherwise the old calendar entry and row are removed and the task is saved as a new row,
	 * whose returned id is used for scheduling.
	 */
	private void btnSaveClick() {
		task.description = etEditWhat.getText().toString();
		task.priority = mDbAdapter.getTaskPriority(editedId);
		// done holds the stored value until the reopen dialog's yes sets it to 0.
		task.done = done;
		if (task.description.equals("")) {
			Toast.makeText(this,
					getResources().getString(R.string.enter_some_text),
							Toast.LENGTH_SHORT).show();
		} else if (taskModified) {
			CalendarSync.removeFromCalendar(this, mDbAdapter, editedId);
			mDbAdapter.deleteTask(editedId);
			long id = task.save(this);
			if (task.dateSet) {
				Common.scheduleTask(this, id, task.date, task.time);
				// Calendar sync runs only for tasks with a date; a task without one loses its
				// calendar entry through the removal above.
				CalendarSync.syncAll(this);
			}
			// Check if we have to register for location updates
	    	long interval = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("prefLocationFrequency", "300000"));
			// Registers continuous updates only when this save adds the first location task,
			// counted after the save so the count is 1, and the frequency preference is 0. The two
			// shared listeners in ActivityList are registered with zero minimum time and distance,
			// index 0 for GPS and index 1 for the network provider.
			if (task.locationSet && !locWasSet && mDbAdapter.getTasksWithLocationCount() == 1 && interval == 0) {
				final LocationManager mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						0, 0, ActivityList.mLocationListeners[0]);
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						0, 0, ActivityList.mLocationListeners[1]);
			}
		}
	}
	
	/**
	 * First tap only swaps the delete image to a confirm image for the current orientation; a
	 * second tap with the flag still set removes the calendar entry and row, then leaves.
	 */
	private void btnDeleteClick() {
		if (btnDeleteConfirm) {
			CalendarSync.removeFromCalendar(this, mDbAdapter, editedId);
			mDbAdapter.deleteTask(editedId);
			action = ACTION_DEL;
			animateButtonsOut();
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				animateDelete(R.drawable.btn_del_confirm);
			} else {
				animateDeleteLand(R.drawable.btn_del_confirm_land);
			}
			btnDeleteConfirm = true;
		}
	}
	
	/**
	 * Slides the button out, swaps its image when the slide ends, then slides it back in. The same
	 * routine shows and reverts the confirm image, depending on the drawable passed.
	 */
	private void animateDelete(final int drawable) {
		final Animation translate_up =  AnimationUtils.loadAnimation(this, R.anim.btn_translate_up_out);
		final Animation translate_up_rev =  AnimationUtils.loadAnimation(this, R.anim.btn_translate_up_in);
		btnDelete.startAnimation(translate_up);
		translate_up.setAnimationListener(new AnimationListener () {
	        public void onAnimationStart(Animation animation) {}
	        public void onAnimationRepeat(Animation animation) {}

	        public void onAnimationEnd(Animation animation) {
	        	btnDelete.setImageResource(drawable);
	    		btnDelete.startAnimation(translate_up_rev);
	        }
	    });
	}
	
	/**
	 * Landscape counterpart of animateDelete, using horizontal slides and the landscape drawables.
	 */
	private void animateDeleteLand(final int drawable) {
		final Animation translate_left_right_rev =  AnimationUtils.loadAnimation(this, R.anim.btn_translate_left_out);
		final Animation translate_left_right =  AnimationUtils.loadAnimation(this, R.anim.btn_translate_left_in);
		btnDelete.startAnimation(translate_left_right_rev);
		translate_left_right_rev.setAnimationListener(new AnimationListener () {
	        public void onAnimationStart(Animation animation) {}
	        public void onAnimationRepeat(Animation animation) {}

	        public void onAnimationEnd(Animation animation) {	        	
	        	btnDelete.setImageResource(drawable);
	        	btnDelete.startAnimation(translate_left_right);
	        }
	    });
	}
	
	/**
	 * Does nothing unless a confirmation is pending. The flag is cleared at once, although the
	 * image swap finishes only when the slide-out ends.
	 */
	private void cancelDelete() {
		if (btnDeleteConfirm) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				animateDelete(R.drawable.btn_del);
			} else {
				animateDeleteLand(R.drawable.btn_del_land);
			}
			btnDeleteConfirm = false;
		}
	}
	
	public void onDestroy() {
    	// Closes the adapter opened in onCreate.
    	mDbAdapter.close();
    	super.onDestroy();
    }
	
	
	/* 
	 * Called when one of the sub-activities stops.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The request codes match the ones passed by the time, location, contact and network
		// buttons. A cancelled sub-activity leaves the task unchanged.
		if(requestCode == Common.REQUEST_TIME)
		{
			if (resultCode == RESULT_OK)
			{
				String time = data.getStringExtra("time");
				String date = data.getStringExtra("date"); 
				task.setTime(time);
				task.setDate(date);
				fillTriggers();
			}
		} else if(requestCode == Common.REQUEST_LOCATION) {
			if (resultCode == RESULT_OK) {
				// Missing extras fall back to 0.0. Direction is always passed as 0 here and the
				// radius goes in as the fourth argument.
				double lat = data.getDoubleExtra("lat", 0.0);
				double lng = data.getDoubleExtra("lng", 0.0);
				double radius = data.getDoubleExtra("radius", 0.0);
				int direction = 0;
				task.setLocation(lat, lng, direction, radius);
				fillTriggers();
			}
		} else if(requestCode == Common.REQUEST_CONTACT) {
			if (resultCode == RESULT_OK) {
				Uri contactData = data.getData();
				// managedQuery ties the cursor to the activity, so it is not closed here. If the
				// picked URI has no row, the contact stays unchanged but the buttons are still
				// redrawn.
				Cursor c = managedQuery(contactData, null, null, null, null);
				if (c.moveToFirst()) {
					long id = c.getLong(c.getColumnIndex(ContactsContract.Contacts._ID));
					task.setContact(id);
				}
				fillTriggers();
			}
		} else if(requestCode == Common.REQUEST_NETWORK) {
			if (resultCode == RESULT_OK) {
				// The network name comes back as a string extra and is shown directly on the
				// network button by fillTriggers.
				String network = data.getStringExtra("network");
				task.setNetwork(network);
				fillTriggers();
			}
		} 
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// The delete image is orientation-specific, so any pending confirmation is dropped and the
    	// plain image for the new orientation is animated back in.
    	super.onConfigurationChanged(newConfig);
    	// Force the animation back in default position
    	cancelDelete();
	}
}
