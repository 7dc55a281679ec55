/*
 * Exercises ZxingPlugin's scan from the page through a real CaptureActivity. The plugin starts the
 * scanner for a result. The test then builds that scanner on a PNG written to a temporary folder
 * and hands the scanner's result back to the page activity. QR pictures are made with QRCodeUtils,
 * so decoding is checked end to end without a camera.
 */
package bingo.touch.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import com.google.zxing.CaptureActivity;
import com.taltevan.qrcodedemo.utils.QRCodeUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class ZxingPluginTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File picture(String name, Bitmap bitmap) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(f);
        // PNG is lossless, so the picture keeps every pixel the decoder needs; the quality 100 has
        // no effect for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    /** The page asks for a scan; the scanner started for it looks at the picture and answers. */
    private String scan(Page page, File picture) {
        String id = page.exec("ZxingPlugin", "scan");
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // Checks that the plugin launched the scanner with its own request code, the value the
        // returned result carries back.
        assertEquals(ZxingPlugin.REQUEST_CODE, started.requestCode);

        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(started.intent).setData(Uri.fromFile(picture))).setup().get();
        // The scanner's own result code and result intent are delivered to the page activity, as
        // if the scanner had finished.
        shadowOf(page.activity).receiveResult(started.intent,
                shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Idling lets the answer posted by the plugin reach the page before the test reads it.
        Page.idle();
        return id;
    }

    @Test
    public void scannedTextComesBackToThePage() throws Exception {
        Page page = Page.launch();
        // A plain 10x10 bitmap serves as the logo that createImage takes.
        Bitmap logo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        File qr = picture("qr.png", QRCodeUtils.createImage("order:4711", 240, 240, logo));

        assertEquals("order:4711", page.success(scan(page, qr)));
    }

    @Test
    public void emptyScanIsAnErrorAndCancelSendsNothing() throws Exception {
        Page page = Page.launch();

        String id = page.exec("ZxingPlugin", "scan");
        Intent started = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        // RESULT_OK with an empty "result" extra makes the plugin answer its fixed error message.
        shadowOf(page.activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result", ""));
        Page.idle();
        assertEquals("抱歉,什么都没扫描到!", page.error(id));

        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // A blank white picture decodes to nothing, and the page then gets no answer at all,
        // neither success nor error.
        assertNull(page.answer(scan(page, picture("blank.png", blank))));
    }
}
