package bingo.touch.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class PhonePluginTest {

    @Test
    public void smsOpensMessagingWithNumberAndBody() {
        Page page = Page.launch();
        page.exec("PhonePlugin", "sms", "10086", "hello");
        Intent sms = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("hello", sms.getStringExtra("sms_body"));
    }

    @Test
    public void dialOpensTheDialerAndAnEmptyNumberIsRefused() throws Exception {
        Page page = Page.launch();
        ShadowActivity activity = shadowOf(page.activity);
        page.exec("PhonePlugin", "dial", "10086");
        Intent dial = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        page.error(page.exec("PhonePlugin", "dial", ""));
        assertNull(activity.getNextStartedActivity());
    }
}
