/*
 * Opens WheelSelectPlugin's dialogs for a single choice, a date and a time from a page. The test
 * works each dialog's WheelViews as a finger would, presses a button and reads the answer. Helpers
 * find every WheelView under the dialog's decor view in layout order, read the visible row texts
 * and drag by whole rows with synthetic touch events. A wheel's child views are its visible rows,
 * with the current item in the middle one. Empty strings are padding rows past either end of a
 * wheel that does not wrap. The last test uses a bare WheelView to pin down when change listeners
 * fire.
 */
package bingo.touch.core.plugin.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class WheelSelectPluginTest {

    private static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may be one already closed by an earlier press, so checking isShowing
        // proves this exec opened a new one.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static List<WheelView> wheels(View view, List<WheelView> found) {
        // A depth-first walk returns wheels in child order, which the date test relies on for
        // year, month and day.
        if (view instanceof WheelView) {
            found.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static List<WheelView> wheels(AlertDialog dialog) {
        return wheels(dialog.getWindow().getDecorView(), new ArrayList<WheelView>());
    }

    private static String text(View row) {
        // A row is either a TextView itself or a group whose first child holds the text.
        return ((TextView) (row instanceof TextView ? row : ((ViewGroup) row).getChildAt(0))).getText().toString();
    }

    /** The texts of the rows a user sees, top to bottom. */
    private static List<String> rows(WheelView wheel) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < wheel.getChildCount(); i++) {
            rows.add(text(wheel.getChildAt(i)));
        }
        return rows;
    }

    /** The text in the middle row: the current item. */
    private static String shown(WheelView wheel) {
        // With five rows, the middle is index 2.
        return text(wheel.getChildAt(wheel.getChildCount() / 2));
    }

    /** A finger drags the wheel up by rows rows (down when negative), moving by one row at a time. */
    private static void turn(WheelView wheel, int rows) {
        // Idling first lets layout finish, so the wheel has a height to divide.
        Page.idle();
        // Rows share the wheel's height evenly; for example, 250 px over 5 rows gives 50.
        int rowHeight = wheel.getHeight() / wheel.getChildCount();
        assertTrue("wheel not laid out", rowHeight > 0);
        long t = SystemClock.uptimeMillis();
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= Math.abs(rows); i++) {
            // Each move goes one more whole row from the start plus half a row. With rows 2,
            // height 50 and y 125, the finger moves to 50 and then 0; a negative rows flips the
            // direction through signum.
            float moved = y - Integer.signum(rows) * (i * rowHeight + rowHeight / 2f);
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, moved, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private static void press(AlertDialog dialog, int button) {
        // Idling lets the click's callback reach the page before its answer is read.
        dialog.getButton(button).performClick();
        Page.idle();
    }

    @Test
    public void oneSelectOpensOnSelectedKeyAndAnswersTheTurnedChoice() throws Exception {
        Page page = Page.launch();
        JSONArray data = new JSONArray();
        for (String value : new String[] {"red", "green", "a colour with a very long name", "blue", "black"}) {
            // Keys k0 to k4 come from the array length at each put.
            data.put(new JSONObject().put("key", "k" + data.length()).put("value", value));
        }
        JSONObject options = new JSONObject().put("sureBtn", "OK").put("cancelBtn", "Back");

        String id = page.exec("WheelSelectPlugin", "oneSelect", data, "k1", "Colour", options);
        AlertDialog dialog = dialog();
        WheelView wheel = wheels(dialog).get(0);
        assertEquals("Colour", org.robolectric.Shadows.shadowOf(dialog).getTitle());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Back", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Opening on k1 puts "green" in the middle, with two padding rows above "red". The long
        // value shows cut to "a colour with a", so row texts are truncated.
        assertEquals(Arrays.asList("", "", "red", "green", "a colour with a", "blue"), rows(wheel));

        turn(wheel, 2);
        // Two rows up from "green" passes the long name and stops on "blue".
        assertEquals("blue", shown(wheel));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        JSONObject chosen = (JSONObject) page.success(id);
        assertEquals("k3", chosen.getString("key"));
        assertEquals("blue", chosen.getString("value"));
        id = page.exec("WheelSelectPlugin", "oneSelect", data, "none", "Colour", options);
        press(dialog(), DialogInterface.BUTTON_POSITIVE); // an unknown key opens on the first item
        assertEquals("k0", ((JSONObject) page.success(id)).getString("key"));

        id = page.exec("WheelSelectPlugin", "oneSelect", data, "k0", "Colour", options);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        // The negative button sends no answer at all.
        assertNull(page.answer(id));
    }

    @Test
    public void dateFollowsTheMonthsLengthAndAnswersTheFormat() throws Exception {
        Page page = Page.launch();
        // Month 0 is January and shows as "1": the month is zero-based on the way in, and the
        // answer reports February as "2".
        String id = page.exec("WheelSelectPlugin", "date", new JSONObject().put("year", 2024)
                .put("month", 0).put("day", 31), "yyyy-mm-dd",
                new JSONObject().put("minYear", 2020).put("maxYear", 2030));
        AlertDialog dialog = dialog();
        List<WheelView> wheels = wheels(dialog);
        WheelView year = wheels.get(0), month = wheels.get(1), day = wheels.get(2);
        // The year wheel centres 2024 between the years around it.
        assertEquals(Arrays.asList("2022", "2023", "2024", "2025", "2026"), rows(year));
        assertEquals(Arrays.asList("", "", "1", "2", "3"), rows(month));
        // Day 31 sits in the middle, with padding below because the month has no more days.
        assertEquals(Arrays.asList("29", "30", "31", "", ""), rows(day));

        turn(month, 1); // February of a leap year
        // Turning to February of 2024 trims the day wheel to 29.
        assertEquals(Arrays.asList("27", "28", "29", "", ""), rows(day));
        turn(year, -1); // 2023
        // 2023 has 28 days in February, so day 29 is held to 28.
        assertEquals("28", shown(day));
        turn(year, -10); // kept at minYear: 2020, a leap year
        assertEquals("2020", shown(year));
        // Back in 2020 the day stays at 28 rather than returning to 29, so it is turned up one by
        // hand.
        assertEquals("28", shown(day));
        turn(day, 1);
        assertEquals("29", shown(day));

        press(dialog, DialogInterface.BUTTON_POSITIVE);
        JSONObject date = (JSONObject) page.success(id);
        assertEquals(2020, date.getInt("year"));
        // Year and day come back as numbers, the month as a string. full drops zero padding
        // despite the "yyyy-mm-dd" format.
        assertEquals("2", date.getString("month"));
        assertEquals(29, date.getInt("day"));
        assertEquals("2020-2-29", date.getString("full"));
    }

    @Test
    public void timeWrapsTheMinutesAndAnswersTheFormat() throws Exception {
        Page page = Page.launch();
        String id = page.exec("WheelSelectPlugin", "time", new JSONObject().put("hour", 22).put("minute", 1), "hh:mm");
        AlertDialog dialog = dialog();
        WheelView hour = wheels(dialog).get(0), minute = wheels(dialog).get(1);
        assertEquals(Arrays.asList("20", "21", "22", "23", ""), rows(hour));
        // Minutes wrap, showing 59 before 00. Hours do not wrap, so a padding row follows 23.
        assertEquals(Arrays.asList("59", "00", "01", "02", "03"), rows(minute));

        turn(minute, -3); // 01 -> 00 -> 59 -> 58
        assertEquals("58", shown(minute));
        turn(hour, 3); // kept at 23
        assertEquals("23", shown(hour));
        // The hour wheel never wraps round to 0.
        assertFalse(rows(hour).contains("0"));

        press(dialog, DialogInterface.BUTTON_POSITIVE);
        JSONObject time = (JSONObject) page.success(id);
        assertEquals(23, time.getInt("hour"));
        assertEquals(58, time.getInt("minute"));
        assertEquals("23:58", time.getString("full"));

        id = page.exec("WheelSelectPlugin", "time", new JSONObject().put("hour", 0).put("minute", 0), "hh:mm");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // "0:0" shows that full drops leading zeros even though the minute rows display "00".
        assertEquals("0:0", ((JSONObject) page.success(id)).getString("full"));
    }

    @Test
    public void wheelTellsItsListenersEachChangeOnly() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setViewAdapter(new NumericWheelAdapter(RuntimeEnvironment.getApplication(), 0, 9));
        final List<String> changes = new ArrayList<String>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(oldValue + ">" + newValue + "=" + w.getCurrentItem());
            }
        });
        wheel.setCurrentItem(3);
        // Setting the same item again fires no change.
        wheel.setCurrentItem(3);
        // 42 is out of range and is held to 9 on a wheel that does not wrap; 99 is then also 9, so
        // it fires nothing.
        wheel.setCurrentItem(42, true);
        wheel.setCurrentItem(99);
        wheel.setCyclic(true);
        // Once cyclic, 10 wraps to 0 and -1 wraps to 9. The listener already sees the new current
        // item.
        wheel.setCurrentItem(10);
        wheel.setCurrentItem(-1);
        assertEquals(Arrays.asList("0>3=3", "3>9=9", "9>0=0", "0>9=9"), changes);
        // The rows around 9 wrap past the end: 7, 8, 9, 0, 1.
        assertEquals(Arrays.asList("7", "8", "9", "0", "1"), rows(wheel));
    }
}
