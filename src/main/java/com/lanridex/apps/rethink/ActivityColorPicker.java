/*
 * Presents six color rows and returns the one tapped to the calling activity as a priority from 0
 * to 5, together with the id the caller passed in. The id is read once in onCreate and echoed back
 * unchanged, so the caller can match the pick to its item. Every row's click goes through end,
 * which sets RESULT_OK and closes. Leaving with back sets no result, so the caller gets
 * RESULT_CANCELED.
 */
package com.lanridex.apps.rethink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityColorPicker extends Activity{
	TextView tvAbout;
	Button btnContact;
	Button btnLanriDex;
	TextView tvAbout2;
	TextView tvDevs;
	
	LinearLayout color0;
	LinearLayout color1;
	LinearLayout color2;
	LinearLayout color3;
	LinearLayout color4;
	LinearLayout color5;
	/**
	 * Stays 0 when the activity was started without extras, and getInt also gives 0 when the "id"
	 * key is absent.
	 */
	int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_color_picker);
		
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			id = extras.getInt("id");
		}
		
		// Each layout row llColorN is bound to priority N. For example, tapping llColor3 calls
		// end(3).
		color5 = (LinearLayout)findViewById(R.id.llColor5);
		color4 = (LinearLayout)findViewById(R.id.llColor4);
		color3 = (LinearLayout)findViewById(R.id.llColor3);
		color2 = (LinearLayout)findViewById(R.id.llColor2);
		color1 = (LinearLayout)findViewById(R.id.llColor1);
		color0 = (LinearLayout)findViewById(R.id.llColor0);
		
		color5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  end(5);
			}
		});
		
		color4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  end(4);
			}
		});
		
		color3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  end(3);
			}
		});
		
		color2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  end(2);
			}
		});
		
		color1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  end(1);
			}
		});
		
		color0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  end(0);
			}
		});
		
	}
	
	/**
	 * Builds a fresh result intent so that only "id" and "priority" go back to the caller, then
	 * closes the picker.
	 */
	private void end(int priority){
		Intent returnIntent = new Intent();
    	returnIntent.putExtra("id", id);
    	returnIntent.putExtra("priority", priority);
    	setResult(RESULT_OK,returnIntent);
    	finish();
	}
}
