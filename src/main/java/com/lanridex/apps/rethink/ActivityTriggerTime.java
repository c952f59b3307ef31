/*
 * Lets the user pick a date and time with plus and minus buttons and hands it back to the calling
 * activity as two strings. onCreate starts the Calendar cal from the intent's "date" and "time"
 * extras, then from any static override fields, and wires each button to roll one field of cal and
 * call update(). update() copies cal into calCheck and redraws the six TextSwitchers. The confirm
 * button only proceeds when calCheck is later than the current time. When the exit animation ends,
 * cal is formatted into "date" and "time" extras for setResult.
 */
package com.lanridex.apps.rethink;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.util.Calendar;
import java.util.Date;

/**
 * The activity is its own ViewFactory, so each TextSwitcher gets its TextViews from makeView().
 */
public class ActivityTriggerTime extends Activity implements ViewSwitcher.ViewFactory {
    Typeface font;
    TextView tv;
    /**
     * cal holds the chosen moment and drives the display; calCheck is rebuilt from cal in update()
     * and compared with now on confirm; now is refreshed on each confirm click.
     */
    Calendar cal, calCheck, now;

    ImageButton dayP, dayM, monthP, monthM, yearP, yearM, hourP, hourM,
            minuteP, minuteM, ampmP, ampmM, confirm;
    private TextSwitcher mSwitchDay;
    private TextSwitcher mSwitchMonth;
    private TextSwitcher mSwitchYear;
    private TextSwitcher mSwitchHour;
    private TextSwitcher mSwitchMinute;
    private TextSwitcher mSwitchAmpm;
    public static int hwID, change = 0;
    /**
     * These are static, so values stored in them are shared by every instance and outlive this
     * activity. onCreate applies each one to cal only while it differs from its initial value
     * 1819710. hour is applied through Calendar.HOUR, the 12-hour field, so it pairs with am_pm.
     */
    public static int year = 1819710, day = 1819710, month = 1819710, am_pm = 1819710,
            hour= 1819710, minute= 1819710;
    /**
     * Remembers whether the last month drawn was January (0) or December (11), which monthName()
     * uses to decide which way to roll when it gets 12.
     */
    int prevMnth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time);

        // dsaved stays null when there are no extras, which leaves cal at the current time.
        Date dsaved = null;
        // Get saved data from intent - to edit
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Log.wtf("-------", "NOT NULL !!");
            String savedDate = extras.getString("date");
            String savedTime = extras.getString("time");
            // Common.parseDate combines the two extras into one Date; if it returns null, cal
            // keeps the current time.
            dsaved = Common.parseDate(savedDate, savedTime);
        }

        confirm = (ImageButton) findViewById(R.id.btnTimeConfirm);
        mSwitchDay = (TextSwitcher) findViewById(R.id.day);
        mSwitchMonth = (TextSwitcher) findViewById(R.id.month);
        mSwitchYear = (TextSwitcher) findViewById(R.id.year);
        mSwitchHour = (TextSwitcher) findViewById(R.id.hour);
        mSwitchMinute = (TextSwitcher) findViewById(R.id.minute);
        mSwitchAmpm = (TextSwitcher) findViewById(R.id.ampm);
        dayP = (ImageButton) findViewById(R.id.dayP);
        dayM = (ImageButton) findViewById(R.id.dayM);
        monthP = (ImageButton) findViewById(R.id.monthP);
        monthM = (ImageButton) findViewById(R.id.monthM);
        yearP = (ImageButton) findViewById(R.id.yearP);
        yearM = (ImageButton) findViewById(R.id.yearM);
        hourP = (ImageButton) findViewById(R.id.hourP);
        hourM = (ImageButton) findViewById(R.id.hourM);
        minuteP = (ImageButton) findViewById(R.id.minuteP);
        minuteM = (ImageButton) findViewById(R.id.minuteM);
        ampmP = (ImageButton) findViewById(R.id.ampmP);
        ampmM = (ImageButton) findViewById(R.id.ampmM);

        font = Typeface.createFromAsset(this.getAssets(), "candra.ttf");
        cal = Calendar.getInstance();
        if (dsaved != null) {
            cal.setTime(dsaved);
        }
        calCheck = Calendar.getInstance();
        // The overrides run after the saved date, so a stored static value wins over the intent's
        // extras.
        if (year != 1819710)
            cal.set(Calendar.YEAR, year);
        if (month != 1819710)
            cal.set(Calendar.MONTH, month);
        if (day != 1819710)
            cal.set(Calendar.DAY_OF_MONTH, day);
        if (am_pm != 1819710)
            cal.set(Calendar.AM_PM, am_pm);
        if (hour != 1819710)
            cal.set(Calendar.HOUR, hour);
        if (minute != 1819710)
            cal.set(Calendar.MINUTE, minute);

        // setFactory makes each switcher build its child views through makeView(), so the styling
        // loops below must run after it.
        mSwitchDay.setFactory(this);
        mSwitchMonth.setFactory(this);
        mSwitchYear.setFactory(this);
        mSwitchHour.setFactory(this);
        mSwitchMinute.setFactory(this);
        mSwitchAmpm.setFactory(this);

        // setTextStyle reads the shared tv field, so tv is assigned before each call; the children
        // get 32 in place of makeView's 24.
        for (int i = 0; i < mSwitchDay.getChildCount(); i++) {
            tv = (TextView) mSwitchDay.getChildAt(i);
            setTextStyle();
        }

        for (int i = 0; i < mSwitchMonth.getChildCount(); i++) {
            tv = (TextView) mSwitchMonth.getChildAt(i);
            setTextStyle();
        }


        for (int i = 0; i < mSwitchYear.getChildCount(); i++) {
            tv = (TextView) mSwitchYear.getChildAt(i);
            setTextStyle();
        }

        for (int i = 0; i < mSwitchHour.getChildCount(); i++) {
            tv = (TextView) mSwitchHour.getChildAt(i);
            setTextStyle();
        }

        for (int i = 0; i < mSwitchMinute.getChildCount(); i++) {
            tv = (TextView) mSwitchMinute.getChildAt(i);
            setTextStyle();
        }

        for (int i = 0; i < mSwitchAmpm.getChildCount(); i++) {
            tv = (TextView) mSwitchAmpm.getChildAt(i);
            setTextStyle();
        }

        animateConfirmIn();

        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                now = Calendar.getInstance();
                // Only a moment strictly later than now is accepted; otherwise a toast is shown
                // and the activity stays open. calCheck reflects cal as of the last update() call.
                if(calCheck.after(now)) {
                    animateAndProceedConfirm();
                }
                else {
                    Toast.makeText(getBaseContext()
                            , getResources().getString(R.string.time_machine)
                            , Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Seeds calCheck before any click. Seconds and milliseconds stay as Calendar.getInstance()
        // set them, so only year through minute follow cal.
        calCheck.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE));

        dayP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // roll changes only this field and wraps without carrying into larger ones: +1
                // from the last day of the year goes to the first day of the same year, and the
                // year stays.
                cal.roll(Calendar.DAY_OF_YEAR, 1);
                update();
            }
        });

        dayM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // update() then overwrites calCheck from cal, so both the display and the confirm
                // check follow cal.
                calCheck.roll(Calendar.DAY_OF_YEAR, -1);
                cal.roll(Calendar.DAY_OF_YEAR, -1);
                update();
            }
        });

        monthP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Month wraps within the year: +1 from index 11 gives 0 with the year unchanged,
                // and the day is clamped if the new month is shorter.
                cal.roll(Calendar.MONTH, 1);
                update();
            }
        });

        monthM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                calCheck.roll(Calendar.MONTH, -1);
                cal.roll(Calendar.MONTH, -1);
                update();
            }
        });

        yearP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                cal.roll(Calendar.YEAR, 1);
                update();
            }
        });

        yearM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                calCheck.roll(Calendar.YEAR, -1);
                cal.roll(Calendar.YEAR, -1);
                update();
            }
        });

        hourP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // HOUR is the 12-hour field (0–11). Rolling +1 from 11 gives 0 and AM/PM does not
                // flip; that is left to the ampm buttons.
                cal.roll(Calendar.HOUR, 1);
                update();
            }
        });

        hourM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                calCheck.roll(Calendar.HOUR, -1);
                cal.roll(Calendar.HOUR, -1);
                update();
            }
        });

        minuteP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                cal.roll(Calendar.MINUTE, 1);
                update();
            }
        });

        minuteM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                calCheck.roll(Calendar.MINUTE, -1);
                cal.roll(Calendar.MINUTE, -1);
                update();
            }
        });

        ampmP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // AM_PM has two values, so +1 and -1 both toggle it, moving the time by twelve
                // hours within the same day.
                calCheck.roll(Calendar.AM_PM, 1);
                cal.roll(Calendar.AM_PM, 1);
                update();
            }
        });

        ampmM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                calCheck.roll(Calendar.AM_PM, -1);
                cal.roll(Calendar.AM_PM, -1);
                update();
            }
        });

        // First draw of the starting values.
        update();


    }

    /**
     * Animation of the confirm button when this activity opens
     */
    private void animateConfirmIn() {
        Animation animConfirm;
        // Portrait uses the slide-down entry and any other orientation the slide-right one,
        // matching the exit animations below.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT){
            animConfirm =
                    AnimationUtils.loadAnimation(this,R.anim.btn_translate_down_in);
        }
        else{
            animConfirm =
                    AnimationUtils.loadAnimation(this,R.anim.btn_translate_right_in);
        }
        confirm.startAnimation(animConfirm);
    }

    /**
     * Animation on closing this activity
     */
    private void animateAndProceedConfirm() {
        Animation animConfirm;
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT){
            animConfirm =
                    AnimationUtils.loadAnimation(this, R.anim.btn_translate_down_out);
        }
        else{
            animConfirm =
                    AnimationUtils.loadAnimation(this, R.anim.btn_translate_right_out);
        }
        confirm.startAnimation(animConfirm);
        // The result is only built in onAnimationEnd, so finish() waits for the exit animation to
        // play.
        animConfirm.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // MONTH is zero-based, so one is added; no part is zero-padded, which
                        // gives "year-month-day" with month index 0 written as 1.
                        String date =  cal.get(Calendar.YEAR) + "-"
                                + (cal.get(Calendar.MONTH) + 1) + "-"
                                + cal.get(Calendar.DAY_OF_MONTH);

                        // HOUR 0 stands for 12 on a 12-hour clock, as in update().
                        int hour = cal.get(Calendar.HOUR);
                        if( hour==0 )
                            hour = 12;
                        // Example: HOUR 9, MINUTE 30, AM_PM 1 gives "9:30 PM", and the leading
                        // zero below turns it into "09:30 PM"; hours 10 to 12 get no zero.
                        String time = hour + ":"
                                + cal.get(Calendar.MINUTE) + " ";
                        time += (cal.get(Calendar.AM_PM) == 0?"AM":"PM");
                        // There might be a better way to do this
                        if(hour < 10)
                            time = "0" + time; // There has to be a better way to do this :D

                        // setResult comes before finish() so the caller's onActivityResult
                        // receives RESULT_OK with both extras.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("date", date);
                        returnIntent.putExtra("time", time);
                        setResult(RESULT_OK,returnIntent);
                        finish();
                    }
                });
    }

    /**
     * Applies the font, a light grey colour and size 32 to whatever TextView tv holds; callers
     * must set tv first.
     */
    private void setTextStyle() {
        tv.setTypeface(font);
        tv.setTextColor(0xffcbcbcb);
        tv.setTextSize(32);
    }

    /**
     * Every button handler and monthName call this. It resyncs calCheck using HOUR_OF_DAY, so
     * AM/PM is folded in, before redrawing.
     */
    public void update() {

        calCheck.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE));
        mSwitchDay.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        mSwitchMonth.setText(monthName(cal.get(Calendar.MONTH)));
        mSwitchYear.setText(String.valueOf(cal.get(Calendar.YEAR)));
        CharSequence ampms = ampm(cal.get(Calendar.AM_PM));
        // The displayed hour runs 1–12: HOUR 0 shows as 12, so midnight reads 12 AM and noon 12
        // PM.
        int hour = cal.get(Calendar.HOUR);
        if( hour==0 )
            hour = 12;
        mSwitchHour.setText(String.valueOf(hour));
        mSwitchMinute.setText(String.valueOf(cal.get(Calendar.MINUTE)));
        mSwitchAmpm.setText(ampms);
    }

    /**
     * Maps the zero-based month index to a short name and records 0 or 11 in prevMnth.
     */
    private CharSequence monthName(int i) {

        String retrn = null;
        if (i == 0) {
            retrn = "Jan";
            prevMnth = i;
        }
        if (i == 1)
            retrn = "Feb";
        if (i == 2)
            retrn = "Mar";
        if (i == 3)
            retrn = "Apr";
        if (i == 4)
            retrn = "May";
        if (i == 5)
            retrn = "Jun";
        if (i == 6)
            retrn = "Jul";
        if (i == 7)
            retrn = "Aug";
        if (i == 8)
            retrn = "Sept";
        if (i == 9)
            retrn = "Oct";
        if (i == 10)
            retrn = "Nov";
        if (i == 11) {
            retrn = "Dec";
            prevMnth = i;
        }
        // For 12 it rolls cal back if the last recorded month was January and forward otherwise.
        // It then redraws through a nested update() and returns null to the outer call.
        if (i == 12) {
            if (prevMnth == 0) {
                cal.roll(Calendar.MONTH, -1);

            } else {
                cal.roll(Calendar.MONTH, 1);

            }
            update();
        }
        return retrn;
    }

    /**
     * 0 maps to AM, 1 to PM, and any other value to null.
     */
    private CharSequence ampm(int i) {
        String retrn = null;
        if (i == 0)
            retrn = "AM";
        if (i == 1)
            retrn = "PM";
        return retrn;
    }

    /**
     * Called through each TextSwitcher's factory; its size 24 is replaced by setTextStyle's 32 in
     * onCreate.
     */
    public View makeView() {
        TextView t = new TextView(this);
        t.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        t.setTextSize(24);
        return t;
    }
}
