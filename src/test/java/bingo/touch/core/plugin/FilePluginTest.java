package bingo.touch.core.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class FilePluginTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A blank w by h ARGB_8888 bitmap, written as PNG at quality 100 under the temp root.
     */
    private File png(String name, int w, int h) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    /** The answer of a call run on the thread pool. */
    private JSONArray awaitAnswer(Page page, String id) throws Exception {
        // Up to 200 rounds 25 ms apart, about 5 seconds. Each round idles the main looper so an
        // answer posted from the worker can reach the page. The test fails if no answer has
        // arrived by then.
        for (int i = 0; i < 200 && page.answer(id) == null; i++) {
            Thread.sleep(25);
            Page.idle();
        }
        JSONArray answer = page.answer(id);
        assertNotNull("no answer to " + id, answer);
        return answer;
    }

    @Test
    public void writeReadAndRemoveGbkText() throws Exception {
        Page page = Page.launch();
        File f = new File(tmp.getRoot(), "note.txt");

        // writeAsString encodes the text as GBK and keeps \r\n and \n as given. readAsString
        // decodes the same way, so the round trip returns the exact text.
        assertEquals("ok", page.success(page.exec("FilePlugin", "writeAsString", "file://" + f, "中文\r\ntext\n")));
        assertArrayEquals("中文\r\ntext\n".getBytes("GBK"), Files.readAllBytes(f.toPath()));
        assertEquals("中文\r\ntext\n", page.success(page.exec("FilePlugin", "readAsString", f.getPath())));

        // removeFile answers "Can not delete the file." both for a file that is already gone and
        // for a non-empty folder. png puts kept.png into the root first so that the folder is not
        // empty.
        assertEquals("ok", page.success(page.exec("FilePlugin", "removeFile", "file://" + f)));
        assertFalse(f.exists());
        assertEquals("Can not delete the file.", page.error(page.exec("FilePlugin", "removeFile", "file://" + f)));
        png("kept.png", 1, 1);
        assertEquals("Can not delete the file.", page.error(page.exec("FilePlugin", "removeFile", tmp.getRoot().getPath())));
        assertEquals("Can not find the file.", page.error(page.exec("FilePlugin", "readAsString", f.getPath())));
    }

    @Test
    public void getImageInfoAnswersSizeOrMissing() throws Exception {
        Page page = Page.launch();
        File img = png("a.png", 40, 30);

        // width and height come from the decoded image. size is width × height × 4 bytes: 40 × 30
        // × 4 = 4800.
        JSONObject info = (JSONObject) page.success(page.exec("FilePlugin", "getImageInfo", img.getPath()));
        assertEquals(40, info.getInt("width"));
        assertEquals(30, info.getInt("height"));
        assertEquals(40 * 30 * 4, info.getInt("size"));
        info = (JSONObject) page.success(page.exec("FilePlugin", "getImageInfo", "file://" + img.getPath()));
        assertEquals(30, info.getInt("height"));

        assertEquals("Can not find the image.",
                page.error(page.exec("FilePlugin", "getImageInfo", tmp.getRoot() + "/none.png")));
    }

    @Test
    public void imageCompressSamplesSavesAndAnswersUriOrBase64() throws Exception {
        Page page = Page.launch();
        File img = png("big.png", 400, 300);
        File out = new File(tmp.getRoot(), "out/small.png");

        // 100x100 asked: halving once keeps 200x150 >= 100x100, twice would give 100x75.
        String id = page.exec("FilePlugin", "imageCompress", new JSONObject().put("source", img.getPath())
                .put("savePath", out.getPath()).put("width", "100").put("height", "100"));
        JSONArray answer = awaitAnswer(page, id);
        assertEquals(answer.toString(), out.getPath(), answer.get(2));
        Bitmap saved = BitmapFactory.decodeFile(out.getPath());
        assertEquals(200, saved.getWidth());
        assertEquals(150, saved.getHeight());
        File outUri = new File(tmp.getRoot(), "uri.png");
        id = page.exec("FilePlugin", "imageCompress", new JSONObject().put("source", "file://" + img.getPath())
                .put("savePath", "file://" + outUri.getPath()).put("width", "100").put("height", "100"));
        assertEquals(outUri.getPath(), awaitAnswer(page, id).get(2));
        assertEquals(200, BitmapFactory.decodeFile(outUri.getPath()).getWidth());

        // No size: the screen's; not saved; the picture comes back as base64 JPEG.
        File unsaved = new File(tmp.getRoot(), "unsaved.jpg");
        id = page.exec("FilePlugin", "imageCompress", new JSONObject().put("source", img.getPath())
                .put("savePath", unsaved.getPath()).put("isSaved", false).put("returnType", "base64"));
        // The base64 answer decodes to a picture still 400 wide. Because isSaved is false, nothing
        // is written to savePath.
        byte[] jpeg = Base64.decode(awaitAnswer(page, id).getString(2), Base64.DEFAULT);
        Bitmap back = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(400, back.getWidth());
        assertFalse(unsaved.exists());

        // A missing source answers "Can not find the image." as element 2 of the answer.
        id = page.exec("FilePlugin", "imageCompress", new JSONObject().put("source", tmp.getRoot() + "/none.png"));
        assertEquals("Can not find the image.", awaitAnswer(page, id).get(2));
    }
}
