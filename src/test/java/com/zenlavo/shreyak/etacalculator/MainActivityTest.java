/*
 * Robolectric tests that drive MainActivity through its real views: each test gets a freshly
 * launched activity, fills the speed and size fields, taps the cards, then advances the paused
 * main looper so the fade animations finish before checking visibility and text. The helpers chain
 * these steps. calculate and backToInput swap between the input and answer panels, pickUnit works
 * the unit dialogs, and snackbarAfterCalculate reads the validation message. Further tests cover
 * the share chooser, the animated star background and the time formatting of calculateTime.
 */
package com.zenlavo.shreyak.etacalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavo.shreyak.etacalculator.CustomViews.ConstellationsBackground;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Runs on the JVM, with Robolectric shadows standing in for the Android framework, so dialogs,
 * intents and canvas calls are recorded rather than performed.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Rebuilt before every test, so no test sees views, dialogs or unit choices left behind by
     * another.
     */
    private MainActivity activity;

    @Before
    public void launch() {
        // setup() takes the activity through create, start, resume and visible, so the layout,
        // toolbar menu and background are in place before any test runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Advances the clock in 50 ms slices, so idle(2000) runs forty slices, and a value that is not
     * a multiple of 50 rounds up: 120 runs three.
     */
    private void idle(int millis) {
        for (int i = 0; i < millis; i += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Types both fields, taps calculate, lets the fades run and returns the answer shown. */
    private String calculate(String speed, String size) {
        ((TextView) view(R.id.et_age)).setText(speed);
        ((TextView) view(R.id.et_size)).setText(size);
        // The 2000 ms wait is long enough for the panel fades, after which the input panel must be
        // GONE and the answer panel VISIBLE.
        view(R.id.card_view_calculate).performClick();
        idle(2000);
        assertEquals(View.GONE, view(R.id.rltv_age_input_ui).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rltv_answer_ui).getVisibility());
        return ((TextView) view(R.id.tv_answer)).getText().toString();
    }

    private void backToInput() {
        view(R.id.fab).performClick();
        idle(2000);
        assertEquals(View.VISIBLE, view(R.id.rltv_age_input_ui).getVisibility());
        assertEquals(View.GONE, view(R.id.rltv_answer_ui).getVisibility());
        // Only rules out VISIBLE, so the fab may be either GONE or INVISIBLE once the input panel
        // is back.
        assertNotEquals(View.VISIBLE, view(R.id.fab).getVisibility());
    }

    /** Opens a unit dialog, checks the current choice and taps another row. */
    private void pickUnit(int cardId, int checkedBefore, int row) {
        view(cardId).performClick();
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Rows are zero-based, and the check proves the dialog opens with the previously chosen
        // unit still marked.
        assertEquals(checkedBefore, list.getCheckedItemPosition());
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        idle(100);
        // Tapping a row must both apply the choice and dismiss the dialog.
        assertTrue(!dialog.isShowing());
    }

    private String snackbarAfterCalculate() {
        view(R.id.card_view_calculate).performClick();
        idle(100);
        // Invalid input must not start the fade, so the input panel has no animation and stays
        // visible.
        assertNull(view(R.id.rltv_age_input_ui).getAnimation());
        assertEquals(View.VISIBLE, view(R.id.rltv_age_input_ui).getVisibility());
        // The snackbar's text view comes from the support design library's ids, not the app's.
        String text = ((TextView) view(android.support.design.R.id.snackbar_text)).getText().toString();
        // The text is read first, then 4000 ms pass before returning it.
        idle(4000);
        return text;
    }

    @Test
    public void launchShowsTheInputScreen() {
        Toolbar toolbar = (Toolbar) view(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_share));
        assertEquals(View.VISIBLE, view(R.id.rltv_age_input_ui).getVisibility());
        assertEquals(View.GONE, view(R.id.rltv_answer_ui).getVisibility());
        assertNotEquals(View.VISIBLE, view(R.id.fab).getVisibility());
        // The star background must be the first child of the top coordinator layout, which the
        // background test relies on.
        assertTrue(((ViewGroup) view(R.id.coord_top_view)).getChildAt(0) instanceof ConstellationsBackground);
    }

    @Test
    public void calculateShowsTheTimeThenTheFab() {
        // With the default units, 20 and 20 yield 8000 seconds: 2·3600 + 13·60 + 20. Each part
        // ends with a space, including the last.
        assertEquals("2 Hours 13 Minutes 20 Seconds ", calculate("20", "20"));
        assertEquals(View.VISIBLE, view(R.id.fab).getVisibility());
    }

    @Test
    public void emptyFieldsShowAMessageAndStay() {
        assertEquals("Please enter connection speed.", snackbarAfterCalculate());
        ((TextView) view(R.id.et_age)).setText("20");
        assertEquals("Please enter download size.", snackbarAfterCalculate());
        // Neither failed attempt writes anything to the answer view.
        assertEquals("", ((TextView) view(R.id.tv_answer)).getText().toString());
    }

    @Test
    public void speedUnitDialogSetsTheLabelAndTheAnswer() {
        // Row 1 of the speed dialog is the MB/s label, and with it the same inputs fall from 8000
        // s to 1000 s, which shows as 16 Minutes 40 Seconds.
        pickUnit(R.id.card_view_year_months, 0, 1);
        assertEquals(activity.getString(R.string.m_byte_drop_down),
                ((TextView) view(R.id.tv_year_or_month)).getText().toString());
        assertEquals("16 Minutes 40 Seconds ", calculate("20", "20"));
    }

    @Test
    public void sizeUnitDialogSetsTheLabelAndTheAnswer() {
        pickUnit(R.id.card_view_gb_or_mb, 0, 1);
        assertEquals(activity.getString(R.string.mb_drop_down),
                ((TextView) view(R.id.tv_gb_or_mb)).getText().toString());
        // The MB size unit cuts the time to a thousandth, so 8000 s becomes 8 s.
        assertEquals("8 Seconds ", calculate("20", "20"));
        // checkedBefore is 1 here, proving the dialog remembers the last pick, and row 0 restores
        // the GB label.
        pickUnit(R.id.card_view_gb_or_mb, 1, 0);
        assertEquals(activity.getString(R.string.gb_drop_down),
                ((TextView) view(R.id.tv_gb_or_mb)).getText().toString());
    }

    @Test
    public void fabAndBackReturnToInputAndBackThenFinishes() {
        calculate("20", "20");
        backToInput();
        calculate("20", "20");
        // Back from the answer panel fades back to input without finishing, and only a second back
        // on the input panel finishes the activity.
        activity.onBackPressed();
        idle(2000);
        assertEquals(View.VISIBLE, view(R.id.rltv_age_input_ui).getVisibility());
        assertEquals(View.GONE, view(R.id.rltv_answer_ui).getVisibility());
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareStartsAChooserWithTheStoreLink() {
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        // Pops the first intent the activity started, which must be the chooser wrapping the
        // actual send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_app), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.zenlavo.shreyak.etacalculator",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backgroundDrawsMovesAndRedraws() {
        View background = ((ViewGroup) view(R.id.coord_top_view)).getChildAt(0);
        int width = background.getWidth(), height = background.getHeight();
        assertTrue(width > 0 && height > 0);

        // Clears the flag so the later check proves that this draw call itself requested the next
        // frame.
        shadowOf(background).clearWasInvalidated();
        Canvas first = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        background.draw(first);
        ShadowCanvas drawn = shadowOf(first);
        // Sixteen circles, one per particle.
        assertEquals(16, drawn.getCirclePaintHistoryCount());
        // One zero-length line per particle, plus the lines between near pairs.
        assertTrue(drawn.getLinePaintHistoryCount() > 16);
        ShadowCanvas.CirclePaintHistoryEvent dot = drawn.getDrawnCircle(0);
        // Integer division on the size, so with a width of 900 the first dot sits at x = 100.
        assertEquals(width / 9, dot.centerX, 0.001f);
        assertEquals(5 * (height / 9), dot.centerY, 0.001f);
        assertEquals(7, dot.radius, 0.001f);
        assertEquals(activity.getResources().getColor(R.color.colorDarkBkgLight), dot.paint.getColor());
        // Drawing invalidates the view, which keeps the animation going frame after frame.
        assertTrue(shadowOf(background).wasInvalidated());

        Canvas second = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        background.draw(second);
        ShadowCanvas.CirclePaintHistoryEvent moved = shadowOf(second).getDrawnCircle(0);
        // Each draw moves particle 0 by 0.05 in x and 0.45 in y.
        assertEquals(dot.centerX + 0.05f, moved.centerX, 0.001f);
        assertEquals(dot.centerY + 0.45f, moved.centerY, 0.001f);
    }

    @Test
    public void edgeAnswers() {
        // A zero speed yields the same smiley as a zero-second time.
        assertEquals("^_^", calculate("0", "20"));
        backToInput();
        // A tiny speed with a huge size gives the infinity string instead of a time.
        assertEquals(activity.getString(R.string.infinity), calculate("0.001", "1000000"));
        backToInput();
        // A lone "." fails parsing, and the error text is shown on the answer panel rather than in
        // a snackbar.
        assertEquals("Please enter a valid connection speed.", calculate(".", "20"));
        backToInput();
        assertEquals("Please enter a valid download size.", calculate("20", "."));

        // 90061 = 86400 + 3600 + 60 + 1 gives singular unit names, while 180122 is twice that and
        // gives plural ones.
        assertEquals("1 Day 1 Hour 1 Minute 1 Second ", activity.calculateTime(90061));
        assertEquals("2 Days 2 Hours 2 Minutes 2 Seconds ", activity.calculateTime(180122));
        // Zero hours and minutes are left out entirely rather than printed as 0.
        assertEquals("1 Day 1 Second ", activity.calculateTime(86401));
        assertEquals("^_^", activity.calculateTime(0));
    }
}
