/*
 * Checks CaiyunPlugin's two actions. getCaiyunInfo turns the params extra of the launch intent, an
 * XML list of key/value pairs, into a JSON object. validateToken sends a request built from its
 * arguments to the given url and answers the server's JSON. A local CaiyunServer holds the known
 * tokens in its users map, and the test that starts one stops it in finally.
 */
package bingo.touch.plugins.mobile;

import static org.junit.Assert.assertEquals;

import bingo.touch.servers.CaiyunServer;
import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class CaiyunPluginTest {

    @Test
    public void getCaiyunInfoAnswersTheLaunchParams() throws Exception {
        // Each param's key becomes a field name, and its value the field's string.
        Page page = Page.launch(Page.launcherIntent().putExtra("params", "<params>"
                + "<param><key>city</key><value>广州</value></param>"
                + "<param><key>user</key><value>u1</value></param></params>"));

        Object info = page.success(page.exec("CaiyunPlugin", "getCaiyunInfo"));

        assertEquals("{\"city\":\"广州\",\"user\":\"u1\"}", info.toString());
    }

    @Test
    public void getCaiyunInfoWithoutParamsAnswersEmpty() throws Exception {
        Page page = Page.launch();

        // Without a params extra the answer is an empty string, not an empty object.
        assertEquals("", page.success(page.exec("CaiyunPlugin", "getCaiyunInfo")));
    }

    /**
     * Builds the argument object for validateToken; only url and token vary between calls.
     */
    private static JSONObject request(String url, String token) throws Exception {
        return new JSONObject().put("url", url).put("msgname", "validateToken")
                .put("msgversion", "1.0").put("msgsender", "app<1>").put("token", token);
    }

    @Test
    public void validateTokenAnswersTheUsersFields() throws Exception {
        CaiyunServer server = new CaiyunServer();
        // The four strings come back as name, mobnum, usertype and sex, in that order.
        server.users.put("tok-1", new String[] {"张三", "13800000000", "1", "M"});
        Page page = Page.launch();
        try {
            Object known = page.success(page.exec("CaiyunPlugin", "validateToken",
                    request(server.url("/token"), "tok-1")));
            Object unknown = page.success(page.exec("CaiyunPlugin", "validateToken",
                    request(server.url("/token"), "tok-&")));
            // An empty url gives an empty JSON object as a success rather than an error.
            Object noUrl = page.success(page.exec("CaiyunPlugin", "validateToken", request("", "tok-1")));

            assertEquals(new JSONObject("{rspcode:'0000',rspdesc:success,name:'张三',mobnum:'13800000000',"
                    + "usertype:'1',sex:M}").toString(), known.toString());
            // An unknown token still arrives as a success, carrying the server's code 2001.
            assertEquals("{\"rspcode\":\"2001\",\"rspdesc\":\"invalid token\"}", unknown.toString());
            assertEquals("{}", noUrl.toString());
        } finally {
            server.stop();
        }
    }
}
