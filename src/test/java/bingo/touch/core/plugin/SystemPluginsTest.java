/*
 * Checks three plugins that reach the Android system. NotificationPlugin posts a notification
 * whose click reopens TemplateActivity with an action and its params. PhonePlugin starts the SMS
 * and dialer apps, and RotationPlugin sets the activity's requested orientation. Robolectric
 * shadows record the notifications and started intents. The main looper is advanced by hand, so a
 * delayed cancel runs only when the test lets time pass.
 */
package bingo.touch.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import bingo.touch.template.TemplateActivity;
import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/** NotificationPlugin, PhonePlugin and RotationPlugin. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class SystemPluginsTest {

    @Test
    public void notifyShowsOpensAndIsCancelledAfterTheDelay() throws Exception {
        Page page = Page.launch();
        ShadowNotificationManager manager = shadowOf((NotificationManager)
                page.activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // Arguments are title, text, a flag that turns on the timed cancel, the delay in ms, the
        // click action and the click params.
        page.exec("NotificationPlugin", "notify", "Mail", "2 new", true, 3000, "inbox",
                new JSONObject().put("n", 2));

        assertEquals(1, manager.size());
        Notification shown = manager.getAllNotifications().get(0);
        assertEquals("Mail", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("2 new", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent's saved intent shows where a tap on the notification leads.
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(TemplateActivity.class.getName(), click.getComponent().getClassName());
        assertEquals("inbox", click.getStringExtra("clickAction"));
        // The params object travels as its JSON text in a string extra.
        assertEquals("{\"n\":2}", click.getStringExtra("clickActionParams"));

        // Advancing the main looper by the 3000 ms delay runs the posted cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(0, manager.size());

        page.exec("NotificationPlugin", "notify", "Stay", "", false, 1000, "", new JSONObject());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // With the flag false the delay is ignored: after 5000 ms the "Stay" notification is still
        // the one shown.
        assertEquals(1, manager.size());
    }

    @Test
    public void smsAndDialOpenTheirAppsAndAnEmptyNumberIsRefused() throws Exception {
        Page page = Page.launch();
        page.exec("PhonePlugin", "sms", "10086", "hello");
        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // activity started by the exec just before it.
        Intent sms = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("hello", sms.getStringExtra("sms_body"));

        page.exec("PhonePlugin", "dial", "10086");
        Intent dial = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // An empty number answers an error and starts nothing, so the queue stays empty.
        page.error(page.exec("PhonePlugin", "dial", ""));
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }

    @Test
    public void setRotationLandscapePortraitUserAndOtherWords() {
        Page page = Page.launch();
        String[] words = {"landscape", "portrait", "user", "sideways"};
        // Any word other than landscape or portrait, here "sideways", gets the same value as
        // "user".
        int[] orientations = {0, 1, 2, 2}; // ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, _PORTRAIT, _USER
        for (int i = 0; i < words.length; i++) {
            page.exec("RotationPlugin", "setRotation", words[i]);
            // The word is used as the assertion message, so a failure names its case.
            assertEquals(words[i], orientations[i], page.activity.getRequestedOrientation());
        }
    }
}
