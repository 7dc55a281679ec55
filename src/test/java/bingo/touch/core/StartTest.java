/*
 * Checks what MainActivity does at start. This covers the crash handler it installs, the settings
 * it reads, the start URL it chooses and loads, and its splash timer. It also checks that the
 * Cordova bridge, the boot receiver, keyboard detection and the file chooser are connected to the
 * activity. Each test launches through Page and reads the outcome from Robolectric shadows, from
 * the scripts ScriptRecordingWebView records, or from files the app writes.
 */
package bingo.touch.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;

import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class StartTest {

    @Test
    public void launcherStartsTheStartPage() {
        Page page = Page.launch();
        MainActivity activity = page.activity;

        // Launching installs CrashHandler as the default handler for uncaught exceptions on every
        // thread.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // These settings are read at start. left is the value later added to the start URL as
        // slideType.
        assertEquals("left", activity.getStringProperty("pageSlideType", null));
        assertEquals(3000, activity.getIntegerProperty("splashscreenTime", 0));
        assertEquals("file:///android_asset/www/index.html?slideType=left",
                shadowOf(page.webView()).getLastLoadedUrl());
        // The upgrade URL is stored in the shared preferences named after the package.
        assertEquals("http://127.0.0.1:18080/upgrade.json", activity.getSharedPreferences(
                activity.getPackageName(), Context.MODE_PRIVATE).getString("upgradeUrl", null));

        SplashDialog splash = activity.customSplashDialog;
        assertTrue(splash.isShowing());
        // Advancing the main looper by 3000 ms, the splashscreenTime, lets the scheduled dismissal
        // run so the splash closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(splash.isShowing());
    }

    @Test
    public void startUrlFromTheIntentMustBeWhiteListed() {
        Intent intent = Page.launcherIntent().putExtra("startUrl", "http://127.0.0.1:8080/app.html");
        Page page = Page.launch(intent);
        assertEquals("http://127.0.0.1:8080/app.html?slideType=left",
                shadowOf(page.webView()).getLastLoadedUrl());

        intent = Page.launcherIntent().putExtra("startUrl", "http://127.0.0.1.example.com/app.html");
        page = Page.launch(intent);
        assertEquals("file:///android_asset/www/index.html?slideType=left",
                shadowOf(page.webView()).getLastLoadedUrl());

        // Local pages only from the app's own www folder.
        page = Page.launch(Page.launcherIntent().putExtra("startUrl", "file:///android_asset/www/error.html"));
        assertEquals("file:///android_asset/www/error.html?slideType=left", shadowOf(page.webView()).getLastLoadedUrl());
        // A file URL outside the app's asset www folder falls back to index.html.
        page = Page.launch(Page.launcherIntent().putExtra("startUrl", "file:///sdcard/app.html"));
        assertEquals("file:///android_asset/www/index.html?slideType=left", shadowOf(page.webView()).getLastLoadedUrl());
    }

    @Test
    public void bridgeRoutesPageCallsToRegisteredPlugins() throws Exception {
        Page page = Page.launch();

        // Calls go through the bridge. A known plugin answers success, an unknown service gives
        // "Class not found: " plus its name, and an unknown action gives "Invalid action: " plus
        // the action. SettingPlugin get's raw answer has false as its second element.
        assertEquals("false", page.success(page.exec("PagePlugin", "canBack")));
        assertEquals("Class not found: NoSuchPlugin", page.error(page.exec("NoSuchPlugin", "x")));
        assertEquals("Invalid action: fly", page.error(page.exec("PagePlugin", "fly")));
        assertFalse(page.answer(page.exec("SettingPlugin", "get")).getBoolean(1));
    }

    @Test
    public void bootCompletedStartsMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // Page.idle lets the boot receiver run. It starts MainActivity with
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a
        // non-activity context.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Page.idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void crashHandlerKeepsACrashLog() throws Exception {
        Page.launch();
        // Calling the installed handler directly writes exactly one file into the crash folder
        // under files, and that file contains the exception's toString.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom"));

        File[] logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        String log = new String(java.nio.file.Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log, log.contains("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void softKeyboardIsFiredIntoThePage() {
        Page page = Page.launch();
        View root = page.activity.root;
        // Shrinking the root's height from 700 to 400 fires showkeyboard into the page, and
        // growing it back fires hidekeyboard. Only the order is checked: the last hide must come
        // after the first show.
        measure(root, 480, 700);
        measure(root, 480, 400);
        measure(root, 480, 700);

        int shown = ScriptRecordingWebView.SCRIPTS.indexOf("cordova.fireDocumentEvent('showkeyboard');");
        int hidden = ScriptRecordingWebView.SCRIPTS.lastIndexOf("cordova.fireDocumentEvent('hidekeyboard');");
        assertTrue(shown >= 0 && hidden > shown);
    }

    /**
     * forceLayout makes the next measure run again even when the specs repeat, so each step of the
     * sequence is observed.
     */
    private static void measure(View view, int width, int height) {
        view.forceLayout();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    @Test
    public void fileUploadResultAnswersThePage() {
        Page page = Page.launch();
        final AtomicReference<Uri> chosen = new AtomicReference<Uri>();
        // openFileChooser starts a chooser for a result. Returning RESULT_OK with a data Uri must
        // deliver that Uri to the callback that was passed in.
        page.webView().getWebChromeClient().openFileChooser(new ValueCallback<Uri>() {
            public void onReceiveValue(Uri value) {
                chosen.set(value);
            }
        }, "image/*", null);

        Intent chooser = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/1");
        shadowOf(page.activity).receiveResult(chooser, MainActivity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, chosen.get());
    }
}
