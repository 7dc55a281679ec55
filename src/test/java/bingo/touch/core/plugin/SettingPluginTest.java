package bingo.touch.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class SettingPluginTest {

    @Test
    public void setThenGetInNamedFile() throws Exception {
        Page page = Page.launch();
        assertEquals(true, page.success(page.exec("SettingPlugin", "set", "name", "Ann", "user")));
        assertEquals("Ann", page.success(page.exec("SettingPlugin", "get", "name", "-", "user")));
        assertEquals("Ann", page.activity.getSharedPreferences("user", 0).getString("name", null));
    }

    @Test
    public void defaultsBooleansLoadClearRemoveAndBadArguments() throws Exception {
        Page page = Page.launch();
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(page.activity);
        Object none = JSONObject.NULL;

        page.exec("SettingPlugin", "set", "on", "TRUE", none);
        page.exec("SettingPlugin", "set", "n", "7", none);
        assertEquals(true, defaults.getBoolean("on", false));
        assertEquals("true", page.success(page.exec("SettingPlugin", "get", "on", "x", none)));
        assertEquals("x", page.success(page.exec("SettingPlugin", "get", "off", "x", none)));
        JSONObject all = (JSONObject) page.success(page.exec("SettingPlugin", "load", none));
        assertEquals(2, all.length());
        assertEquals("true", all.get("on"));
        assertEquals("7", all.get("n"));

        assertEquals(true, page.success(page.exec("SettingPlugin", "remove", "n", none)));
        assertEquals(false, page.success(page.exec("SettingPlugin", "remove", "n", none)));
        assertFalse(defaults.contains("n"));

        page.exec("SettingPlugin", "set", "k", "v", "other");
        assertEquals(true, page.success(page.exec("SettingPlugin", "clear")));
        assertEquals(0, defaults.getAll().size());
        assertEquals("v", page.activity.getSharedPreferences("other", 0).getString("k", null));

        String bad = page.exec("SettingPlugin", "get");
        assertTrue(page.error(bad).toString().startsWith("org.json.JSONException"));
    }
}
