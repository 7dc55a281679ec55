package bingo.touch.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ScriptRecordingWebView.class)
public class StartTest {

    @Test
    public void launcherStartsTheStartPage() {
        Page page = Page.launch();
        MainActivity activity = page.activity;

        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals("file:///android_asset/www/index.html", org.apache.cordova.Config.getStartUrl());
        assertEquals("left", activity.getStringProperty("pageSlideType", null));
        assertEquals(3000, activity.getIntegerProperty("splashscreenTime", 0));
        assertTrue(activity.customSplashDialog.isShowing());
        assertEquals("file:///android_asset/www/index.html?slideType=left",
                shadowOf(page.webView()).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:18080/upgrade.json", activity.getSharedPreferences(
                activity.getPackageName(), Context.MODE_PRIVATE).getString("upgradeUrl", null));
    }
}
