package bingo.touch.core.plugin;

import static org.junit.Assert.assertEquals;

import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class HashMapFilePluginTest {

    @Test
    public void setGetRemoveClearAndReadsOnTheNamedFile() throws Exception {
        Page page = Page.launch();
        page.exec("HashMapFilePlugin", "set", "f", "a", "1");
        page.exec("HashMapFilePlugin", "set", "f", "b", "2");
        page.exec("HashMapFilePlugin", "set", "g", "c", "3");
        assertEquals("[\"1\",\"2\"]", page.success(page.exec("HashMapFilePlugin", "get", "f",
                new JSONArray().put("a").put("x").put("b"))).toString());
        JSONObject all = (JSONObject) page.success(page.exec("HashMapFilePlugin", "readAll", "f"));
        assertEquals(2, all.length());
        assertEquals("2", all.get("b"));

        page.exec("HashMapFilePlugin", "remove", "f", new JSONArray().put("a").put("x"));
        assertEquals("[\"b\"]", page.success(page.exec("HashMapFilePlugin", "readKeys", "f")).toString());
        assertEquals("[\"2\"]", page.success(page.exec("HashMapFilePlugin", "readValues", "f")).toString());

        page.exec("HashMapFilePlugin", "clear", "f");
        assertEquals("{}", page.success(page.exec("HashMapFilePlugin", "readAll", "f")).toString());
        assertEquals("3", page.activity.getSharedPreferences("g", 0).getString("c", null));
    }
}
