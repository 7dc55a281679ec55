/*
 * Checks that ShareSDKPlugin's share action starts a system chooser wrapping an ACTION_SEND
 * intent. With a local image path the plugin saves the screen into that file and attaches it as an
 * image stream; without one it sends plain text. chooser() takes the next started activity off the
 * queue, so each share is followed by exactly one chooser() call.
 */
package bingo.touch.plugins.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class ShareSDKPluginTest {

    /**
     * The title must match both the chooser's title and the send intent's subject. Returns the
     * inner send intent for further checks.
     */
    private static Intent chooser(Page page, String title) {
        Intent chooser = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
        return send;
    }

    @Test
    public void shareSavesTheScreenAndOpensTheChooser() throws Exception {
        Page page = Page.launch();
        File screenshot = new File(Environment.getExternalStorageDirectory(), "screenshot.png");
        page.exec("ShareSDKPlugin", "share", new JSONObject().put("title", "Report")
                .put("text", "Sales up").put("url", "http://127.0.0.1/r")
                .put("localImagePath", screenshot.getPath()));
        assertTrue(screenshot.length() > 0);
        Intent send = chooser(page, "Report");
        // Text and url are joined with a newline.
        assertEquals("Sales up\nhttp://127.0.0.1/r", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(screenshot), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // With only a remote image path, that path becomes the text, the title falls back to 分享
        // and the type is text/plain, so the remote image is not attached.
        page.exec("ShareSDKPlugin", "share", new JSONObject()
                .put("remoteImagePath", "http://127.0.0.1/p.png"));
        send = chooser(page, "分享");
        assertEquals("http://127.0.0.1/p.png", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", send.getType());
    }
}
