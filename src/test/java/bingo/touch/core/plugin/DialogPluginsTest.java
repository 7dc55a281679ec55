/*
 * Tests DialogPlugin showPic and DateTimePickerPlugin date and time by driving the dialogs they
 * open and reading the answers back through Page. UriImageView records the Uri each ImageView
 * receives. picture writes an empty file, because only its path and its existence are checked.
 */
package bingo.touch.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.ImageView;

import bingo.touch.core.R;
import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;

/** DateTimePickerPlugin and DialogPlugin. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScriptRecordingWebView.class, DialogPluginsTest.UriImageView.class})
public class DialogPluginsTest {

    /** Keeps the picture's Uri: Robolectric's legacy graphics cannot decode a file on SDK 35. */
    @Implements(ImageView.class)
    public static class UriImageView extends ShadowView {
        /**
         * The last Uri passed to setImageURI on this view; null until the first call.
         */
        Uri uri;

        @Implementation
        protected void setImageURI(Uri uri) {
            this.uri = uri;
        }
    }

    private static File picture(Page page) throws Exception {
        // An empty p.png in the cache directory, recreated on each call.
        File file = new File(page.activity.getCacheDir(), "p.png");
        new FileOutputStream(file).close();
        return file;
    }

    @Test
    public void showPicInTheDialog() throws Exception {
        Page page = Page.launch();
        File file = picture(page);
        page.exec("DialogPlugin", "showPic", file.getPath());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        page.exec("DialogPlugin", "showPic", "file://" + file.getPath(), "dialog");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        UriImageView image = Shadow.extract(dialog.findViewById(R.id.innerImg));
        assertEquals(Uri.fromFile(file), image.uri);
    }

    @Test
    public void showPicSystemViewerAndMissingFile() throws Exception {
        Page page = Page.launch();
        File file = picture(page);
        page.exec("DialogPlugin", "showPic", file.getPath(), "system");
        Intent view = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals("image/*", view.getType());

        // A missing file only raises a toast: no activity starts and no alert dialog appears.
        page.exec("DialogPlugin", "showPic", file.getPath() + ".gone", "dialog");
        assertEquals("Cannot open file or it is not exist.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page.activity).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void dateOpensOnTheGivenDayAndAnswersThePickedOne() throws Exception {
        Page page = Page.launch();
        // The request's month is 1-based and DatePicker's is 0-based, so month 3 opens at index 2.
        // The answer's full field converts back: picking index 0 gives "2025-1-31", with no zero
        // padding despite the yyyy-mm-dd format.
        String call = page.exec("DateTimePickerPlugin", "date",
                new JSONObject().put("year", 2024).put("month", 3).put("day", 9), "yyyy-mm-dd");
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        assertEquals("2024 2 9", picker.getYear() + " " + picker.getMonth() + " " + picker.getDayOfMonth());

        dialog.updateDate(2025, 0, 31);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-looper work so the answer from the click reaches the page.
        Page.idle();
        assertEquals("2025-1-31", ((JSONObject) page.success(call)).getString("full"));
    }

    @Test
    public void timeOpensOnTheGivenTimeAndAnswersInTheFormatAsked() throws Exception {
        Page page = Page.launch();
        // The final false asks for a 12-hour view. The answer still carries hour 21 as picked,
        // with unpadded minutes in the hh-mm pattern, so 21:04 comes back as "21-4".
        String call = page.exec("DateTimePickerPlugin", "time",
                new JSONObject().put("hour", 7).put("minute", 5), "hh-mm", false);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        ShadowTimePickerDialog shadow = shadowOf(dialog);
        assertEquals("7:5 false", shadow.getHourOfDay() + ":" + shadow.getMinute() + " " + shadow.getIs24HourView());

        dialog.updateTime(21, 4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Page.idle();
        assertEquals("21-4", ((JSONObject) page.success(call)).getString("full"));
    }
}
