/*
 * Runs a single screen that estimates how long a download takes from a connection speed and a file
 * size. The user types both values and picks units through two choice dialogs, which store the
 * selected index in mbps0_or_mBps1 and gb0_or_mB1. Tapping the calculate card checks the input,
 * fades the input panel out, and converts the speed to MB/s and the size to MB. It then shows the
 * time as days, hours, minutes and seconds in the answer panel. The floating button and the back
 * key fade the answer out and bring the input panel back. An options-menu item shares the app's
 * store link through a send chooser.
 */
package com.zenlavo.shreyak.etacalculator;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    private View coord_top_view;
    private FloatingActionButton fab;
    private View rltv_input_ui, rltv_answer_ui;
    private AlertDialog dialog_mbps_or_mBps, dialog_GB_or_MB;
    private TextView tv_mbps_or_mBps, tv_GB_or_MB;
    /**
     * Index of the chosen speed unit: 0 is Mb/s and 1 is MB/s. It also sets which entry the dialog
     * shows as selected.
     */
    private int mbps0_or_mBps1 = 0;
    /**
     * 0 is GB and 1 is MB, matching the entry order in dialog_MB_Or_GB.
     */
    private int gb0_or_mB1 = 0;
    /**
     * showAnswer overwrites both strings from the text fields before any calculation reads them.
     */
    private String text_inputed_speed = "20";
    private String text_inputed_size = "20";
    private TextView et_down_speed, et_down_size, tv_answer;

    Sensor accelerometer;
    Sensor magnetometer;
    private SensorManager mSensorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getDefaultSensor returns null when the device has no sensor of that type.
        mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        tv_mbps_or_mBps = findViewById(R.id.tv_year_or_month);
        tv_GB_or_MB = findViewById(R.id.tv_gb_or_mb);
        et_down_speed = findViewById(R.id.et_age);
        et_down_size = findViewById(R.id.et_size);
        rltv_input_ui = findViewById(R.id.rltv_age_input_ui);
        rltv_answer_ui = findViewById(R.id.rltv_answer_ui);
        tv_answer = findViewById(R.id.tv_answer);
        coord_top_view = findViewById(R.id.coord_top_view);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInputUI();
            }
        });
        // Hidden at start because the input panel is shown first. It reappears only after an
        // answer has faded in.
        fab.hide();

        findViewById(R.id.card_view_calculate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnswer();
            }
        });

        findViewById(R.id.card_view_year_months).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_mb_Or_mB();
            }
        });

        findViewById(R.id.card_view_gb_or_mb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_MB_Or_GB();
            }
        });

    }

    /**
     * Fades the answer panel out and, only when that animation ends, swaps visibility and slides
     * the input panel in, so both panels are never shown together.
     */
    private void showInputUI() {
        fab.hide();
        Animation anim_fade = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out);
        anim_fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rltv_answer_ui.setVisibility(View.GONE);
                rltv_input_ui.setVisibility(View.VISIBLE);
                rltv_input_ui.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in_from_bottom));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rltv_answer_ui.startAnimation(anim_fade);
    }

    /**
     * Shows a single-choice list with the current unit selected. Picking an entry stores its
     * index, updates the label and closes the dialog.
     */
    private void dialog_mb_Or_mB() {
        String[] units = {"Mb/s", "MB/s"};
        dialog_mbps_or_mBps = new AlertDialog.Builder(this)
                .setSingleChoiceItems(units, mbps0_or_mBps1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mbps0_or_mBps1 = which;
                                if (mbps0_or_mBps1 == 0)
                                    tv_mbps_or_mBps.setText(R.string.m_bit_drop_down);
                                else
                                    tv_mbps_or_mBps.setText(R.string.m_byte_drop_down);
                                // Dismissing on the first pick lets one tap both choose the unit
                                // and close the dialog.
                                if (dialog_mbps_or_mBps != null && dialog_mbps_or_mBps.isShowing()) {
                                    dialog_mbps_or_mBps.dismiss();
                                }
                            }
                        }

                ).show();
    }

    /**
     * Works the same way as the speed dialog, but for the size unit and its label.
     */
    private void dialog_MB_Or_GB() {
        String[] units = {"GB", "MB"};
        dialog_GB_or_MB = new AlertDialog.Builder(this)
                .setSingleChoiceItems(units, gb0_or_mB1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                gb0_or_mB1 = which;
                                if (gb0_or_mB1 == 0)
                                    tv_GB_or_MB.setText(R.string.gb_drop_down);
                                else
                                    tv_GB_or_MB.setText(R.string.mb_drop_down);
                                if (dialog_GB_or_MB != null && dialog_GB_or_MB.isShowing()) {
                                    dialog_GB_or_MB.dismiss();
                                }

                            }


                        }

                ).show();
    }

    /**
     * Only checks that both fields are non-empty. Number parsing happens later in
     * setAnswerTextAccInput, which writes any parse error into the answer panel instead of a
     * Snackbar.
     */
    private void showAnswer() {

        text_inputed_speed = et_down_speed.getText().toString().trim();
        text_inputed_size = et_down_size.getText().toString().trim();

        if (text_inputed_speed.equals("")) {
            Snackbar.make(coord_top_view, "Please enter connection speed.", Snackbar.LENGTH_SHORT).show();
        } else if (text_inputed_size.equals("")) {
            Snackbar.make(coord_top_view, "Please enter download size.", Snackbar.LENGTH_SHORT).show();
        } else {
            Animation anim_all_fade_out = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out);
            anim_all_fade_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The answer is computed before the panel becomes visible, so the new text
                    // fades in rather than the previous result.
                    setAnswerTextAccInput();

                    rltv_input_ui.setVisibility(View.GONE);
                    rltv_answer_ui.setVisibility(View.VISIBLE);

                    Animation anim_fade_in = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in_from_bottom);
                    anim_fade_in.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Shown only after the answer has finished fading in.
                            fab.show();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    rltv_answer_ui.startAnimation(anim_fade_in);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            rltv_input_ui.startAnimation(anim_all_fade_out);
        }
    }

    /**
     * Converts both inputs to megabytes and megabytes per second, then divides. For example, 20
     * Mb/s and 2 GB give 2.5 MB/s and 2000 MB, which is 800 seconds, shown as 13 Minutes 20
     * Seconds.
     */
    private void setAnswerTextAccInput() {
        boolean calc_acc_mB = false;
        float input_no_speed = 20, input_no_size = 20;
        long answer_seconds;

        Log.w("qqwwee", "text_inputed_speed = " + text_inputed_speed);
        Log.w("qqwwee", "text_inputed_size = " + text_inputed_size);

        // If parsing fails, the answer panel shows a message in place of an estimate.
        try {
            input_no_speed = Float.parseFloat(text_inputed_speed);
        } catch (Exception e) {
            e.printStackTrace();
            tv_answer.setText("Please enter a valid connection speed.");
            return;
        }

        try {
            input_no_size = Float.parseFloat(text_inputed_size);
        } catch (Exception e) {
            e.printStackTrace();
            tv_answer.setText("Please enter a valid download size.");
            return;
        }

        if (mbps0_or_mBps1 == 0)
            calc_acc_mB = false;
        else
            calc_acc_mB = true;
        // Eight bits per byte, so a value in Mb/s is divided by 8 to give MB/s.
        if (calc_acc_mB == false) {
            //Mb/s selected
            //for bits
            input_no_speed = input_no_speed / 8.0f;
        }
        // Uses 1000 MB per GB.
        if (gb0_or_mB1 == 0) {
            //GB selected
            //for mB
            input_no_size = input_no_size * 1000.0f;
        }
        Log.w("qqwwee", "input_no_size = " + input_no_size);
        Log.w("qqwwee", "input_no_speed = " + input_no_speed);

        // The cast drops fractions of a second, so a result under one second becomes 0, which
        // calculateTime shows as ^_^. A zero speed makes the float division infinite, and the next
        // check catches that before the value is shown.
        answer_seconds = (long) (input_no_size / input_no_speed);
        if (input_no_speed == 0)
            tv_answer.setText("^_^");
        else if (answer_seconds > Integer.MAX_VALUE)
            tv_answer.setText(getString(R.string.infinity));
        else {
            tv_answer.setText(calculateTime(answer_seconds));
        }
    }


    /**
     * Splits a second count by subtracting whole larger units. For 90061 seconds: 1 day, 25 total
     * hours minus 24, 1501 total minutes minus 1500, and 90061 minus 90060. That gives 1 Day 1
     * Hour 1 Minute 1 Second with a trailing space; zero parts are left out and 1 takes the
     * singular word.
     */
    public String calculateTime(long seconds) {
        String str_to_return;

        // Without this case, zero would produce an empty string, since every part would be
        // skipped.
        if (seconds == 0) {
            str_to_return = "^_^";
        } else {
            int day = (int) TimeUnit.SECONDS.toDays(seconds);
            long hours = TimeUnit.SECONDS.toHours(seconds) -
                    TimeUnit.DAYS.toHours(day);
            long minute = TimeUnit.SECONDS.toMinutes(seconds) -
                    TimeUnit.SECONDS.toHours(seconds) * 60;
            long second = TimeUnit.SECONDS.toSeconds(seconds) -
                    TimeUnit.SECONDS.toMinutes(seconds) * 60;

            str_to_return = "";
            if (day != 0) {
                if (day == 1)
                    str_to_return += day + " Day ";
                else
                    str_to_return += day + " Days ";
            }
            if (hours != 0) {
                if (hours == 1)
                    str_to_return += hours + " Hour ";
                else
                    str_to_return += hours + " Hours ";
            }
            if (minute != 0) {
                if (minute == 1)
                    str_to_return += minute + " Minute ";
                else
                    str_to_return += minute + " Minutes ";
            }
            if (second != 0) {
                if (second == 1)
                    str_to_return += second + " Second ";
                else
                    str_to_return += second + " Seconds ";
            }

        }
        return str_to_return;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        boolean isClickHandled;

        isClickHandled = false;
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            isClickHandled = true;
            shareLink();
        }

        // Items not handled here go to the base class, which keeps their default behaviour.
        if (!isClickHandled)
            return super.onOptionsItemSelected(item);
        else
            return true;
    }

    /**
     * Sends plain text with the app name as the subject and the store URL as the body. The chooser
     * lets the user pick the receiving app.
     */
    private void shareLink() {
        String shareBody = getPlayStoreURL(this);
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_app)));
    }

/**
 * Builds the store listing address from the running package name, so it follows the application id
 * of the installed build.
 */
public static String getPlayStoreURL(Context arg_Context){
    return "https://play.google.com/store/apps/details?id=" + arg_Context.getPackageName();
}

    @Override
    public void onBackPressed() {

        // Back from the answer screen returns to the input panel instead of leaving. Only from the
        // input screen does it close the activity.
        if (rltv_answer_ui.getVisibility() == View.VISIBLE) {
            showInputUI();
        } else {
            super.onBackPressed();
        }
    }


}
