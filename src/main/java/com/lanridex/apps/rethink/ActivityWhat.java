/*
 * Collects the text of a new task and hands it on as the "desc" extra to ActivityTriggers. The
 * keyboard's done or enter action and the image button both run btnWhatClick. It refuses empty
 * text, and it opens the next screen only after a forward rotation of the button finishes. A
 * reverse rotation plays when this screen is restarted.
 */
package com.lanridex.apps.rethink;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityWhat extends Activity {
	EditText etWhat;
	TextView tvWhat;
	ImageButton btnWhat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_what);
		
		Typeface font = Typeface.createFromAsset(getAssets(),"candra.ttf");
		
		tvWhat = (TextView) findViewById(R.id.tvWhat);
		etWhat = (EditText) findViewById(R.id.etWhat);
		etWhat.setTypeface(font);
		tvWhat.setTypeface(font);
		
		TextView.OnEditorActionListener keyboardListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView exampleView, int actionId,
					KeyEvent event) {
				// && binds tighter than ||, so a raw enter key (IME_NULL) submits only on its
				// key-down event and not again on key-up, while Done always submits. Returning
				// true consumes every editor action, including ones that do not submit.
				if (actionId == EditorInfo.IME_NULL
						&& event.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE) {
					btnWhatClick();
				}
				return true;
			}
		};
		
		etWhat.setOnEditorActionListener(keyboardListener);
		
		btnWhat = (ImageButton) findViewById(R.id.btnWhat);
		btnWhat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnWhatClick();
			}
		});
	}

	/**
	 * onRestart runs when the activity comes back from being stopped, such as returning from the
	 * screen it launched, so the button spins the opposite way to the rotation played on submit.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Animation rotate = AnimationUtils.loadAnimation(this,
				R.anim.btn_rotate_rev);
		btnWhat.startAnimation(rotate);
	}

	private void btnWhatClick() {
		// Empty text shows a toast and stays here; text made only of spaces is not equal to "" and
		// goes through.
		if (etWhat.getText().toString().equals("")) {
			Toast.makeText(ActivityWhat.this,
					getResources().getString(R.string.enter_some_text),
					Toast.LENGTH_SHORT).show();
		} else {
			String desc = etWhat.getText().toString();
			final Intent intent = new Intent(ActivityWhat.this, ActivityTriggers.class);
			intent.putExtra("desc",desc);
			Animation rotate = AnimationUtils.loadAnimation(ActivityWhat.this,
					R.anim.btn_rotate);
			btnWhat.startAnimation(rotate);
			// startActivity waits for the end of the rotation so the spin is seen in full;
			// overridePendingTransition(0, ...) gives the new screen no enter animation and slides
			// this one out.
			rotate.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					startActivity(intent);
					overridePendingTransition(0, R.anim.activity_translate_left);
				}
			});
		}
	}
}
