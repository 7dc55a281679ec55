package bingo.touch.core.plugin;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;

import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class RotationPluginTest {

    @Test
    public void setRotationLandscapePortraitUserAndOtherWords() {
        Page page = Page.launch();
        page.exec("RotationPlugin", "setRotation", "landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.activity.getRequestedOrientation());
        page.exec("RotationPlugin", "setRotation", "portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.activity.getRequestedOrientation());
        page.exec("RotationPlugin", "setRotation", "user");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, page.activity.getRequestedOrientation());
        page.exec("RotationPlugin", "setRotation", "sideways");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, page.activity.getRequestedOrientation());
    }
}
