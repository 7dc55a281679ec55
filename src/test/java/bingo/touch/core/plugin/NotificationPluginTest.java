package bingo.touch.core.plugin;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class NotificationPluginTest {

    @Test
    public void notifyShowsOpensAndIsCancelledAfterTheDelay() throws Exception {
        Page page = Page.launch();
        ShadowNotificationManager manager = shadowOf((NotificationManager)
                page.activity.getSystemService(Context.NOTIFICATION_SERVICE));
        page.exec("NotificationPlugin", "notify", "Mail", "2 new", true, 3000, "inbox",
                new JSONObject().put("n", 2));

        assertEquals(1, manager.size());
        Notification shown = manager.getAllNotifications().get(0);
        assertEquals("Mail", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("2 new", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(TemplateActivity.class.getName(), click.getComponent().getClassName());
        assertEquals("inbox", click.getStringExtra("clickAction"));
        assertEquals("{\"n\":2}", click.getStringExtra("clickActionParams"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(0, manager.size());

        page.exec("NotificationPlugin", "notify", "Stay", "", false, 1000, "", new JSONObject());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, manager.size());
    }
}
