/*
 * Drives SettingPlugin and HashMapFilePlugin through a launched page, then checks both the
 * callback answers and the SharedPreferences files they write. Each test launches its own page.
 * exec sends an action and its arguments and returns a callback id, which success or error later
 * resolve. SettingPlugin takes the file name as its last argument and uses the default preferences
 * when that argument is JSON null. HashMapFilePlugin always takes the file name first.
 */
package bingo.touch.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** SettingPlugin and HashMapFilePlugin. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class StoragePluginsTest {

    @Test
    public void settingSetThenGetInNamedFile() throws Exception {
        Page page = Page.launch();
        assertEquals(true, page.success(page.exec("SettingPlugin", "set", "name", "Ann", "user")));
        // The "-" default is not used, because "name" was just set in the "user" file and the
        // value is read back from there.
        assertEquals("Ann", page.success(page.exec("SettingPlugin", "get", "name", "-", "user")));
        // Reading the file directly, with mode 0, shows the value landed in the preferences file
        // named by the last argument.
        assertEquals("Ann", page.activity.getSharedPreferences("user", 0).getString("name", null));
    }

    @Test
    public void settingDefaultsBooleansLoadClearRemoveAndBadArguments() throws Exception {
        Page page = Page.launch();
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(page.activity);
        // Passing JSON null as the file argument routes both reads and writes to the default
        // preferences.
        Object none = JSONObject.NULL; // the page gave no file

        page.exec("SettingPlugin", "set", "on", "TRUE", none);
        page.exec("SettingPlugin", "set", "n", "7", none);
        // The text "TRUE" is stored as a real boolean, so the plugin parses it case-insensitively.
        // getBoolean would throw ClassCastException if a string had been stored.
        assertEquals(true, defaults.getBoolean("on", false));
        // A stored boolean comes back to the page as the text "true", not as a JSON boolean.
        assertEquals("true", page.success(page.exec("SettingPlugin", "get", "on", "x", none)));
        // A key with no entry answers the given default "x".
        assertEquals("x", page.success(page.exec("SettingPlugin", "get", "off", "x", none)));
        // load answers every entry of the file as one JSON object whose values are strings, so 7
        // comes back as "7".
        JSONObject all = (JSONObject) page.success(page.exec("SettingPlugin", "load", none));
        assertEquals(2, all.length());
        assertEquals("7", all.get("n"));
        assertEquals("true", all.get("on"));

        assertEquals(true, page.success(page.exec("SettingPlugin", "remove", "n", none)));
        // Removing the same key a second time answers false, so remove reports whether the key was
        // there.
        assertEquals(false, page.success(page.exec("SettingPlugin", "remove", "n", none)));
        page.exec("SettingPlugin", "set", "k", "v", "other");
        // clear with no file argument empties only the default file; the "other" file keeps its
        // entry.
        assertEquals(true, page.success(page.exec("SettingPlugin", "clear")));
        assertEquals(0, defaults.getAll().size());
        assertEquals("v", page.activity.getSharedPreferences("other", 0).getString("k", null));

        // With too few arguments, reading them fails and the JSONException's text is sent back as
        // the error.
        assertTrue(page.error(page.exec("SettingPlugin", "get")).toString().startsWith("org.json.JSONException"));
    }

    @Test
    public void hashMapFileSetGetRemoveClearAndReads() throws Exception {
        Page page = Page.launch();
        // Arguments are file, key and value; "f" and "g" are separate preference files.
        page.exec("HashMapFilePlugin", "set", "f", "a", "1");
        page.exec("HashMapFilePlugin", "set", "f", "b", "2");
        page.exec("HashMapFilePlugin", "set", "g", "c", "3");
        // get takes an array of keys and answers an array in the same order, with null in the
        // place of the missing key "x".
        assertEquals("[\"1\",null,\"2\"]", page.success(page.exec("HashMapFilePlugin", "get", "f",
                new JSONArray().put("a").put("x").put("b"))).toString());
        JSONObject all = (JSONObject) page.success(page.exec("HashMapFilePlugin", "readAll", "f"));
        assertEquals(2, all.length());
        assertEquals("2", all.get("b"));

        // The missing key "x" does not stop "a" from being removed, so only "b" remains.
        page.exec("HashMapFilePlugin", "remove", "f", new JSONArray().put("a").put("x"));
        assertEquals("[\"b\"]", page.success(page.exec("HashMapFilePlugin", "readKeys", "f")).toString());
        assertEquals("[\"2\"]", page.success(page.exec("HashMapFilePlugin", "readValues", "f")).toString());

        // clear empties only "f"; the entry in "g" is untouched.
        page.exec("HashMapFilePlugin", "clear", "f");
        assertEquals("{}", page.success(page.exec("HashMapFilePlugin", "readAll", "f")).toString());
        assertEquals("3", page.activity.getSharedPreferences("g", 0).getString("c", null));
    }
}
