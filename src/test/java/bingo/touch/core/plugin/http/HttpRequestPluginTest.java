/*
 * Sends real HTTP requests from HttpRequestPlugin to a local AjaxServer and SoapServer and checks
 * what the page receives. Each test starts a fresh server that accepts token "t1" and launches the
 * page with that accessToken extra, so requests must carry the SSO token. The server records each
 * request line and its headers in order. This lets tests count retries and match the X-Trace
 * header to its path. Answers are polled with the looper idled, because a reply may reach the page
 * only after posted work runs.
 */
package bingo.touch.core.plugin.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bingo.touch.core.MainActivity;
import bingo.touch.servers.AjaxServer;
import bingo.touch.servers.SoapServer;
import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class HttpRequestPluginTest {
    private AjaxServer server;
    private Page page;

    @Before
    public void start() throws Exception {
        server = new AjaxServer();
        // tokens holds the tokens the server accepts; launching with accessToken "t1" gives the
        // plugin a valid one.
        server.tokens.add("t1");
        page = Page.launch(Page.launcherIntent().putExtra("accessToken", "t1"));
    }

    @After
    public void stop() {
        // Runs after every test, including tests that already stopped the server themselves.
        server.stop();
    }

    private String ajax(String path, JSONObject data, String method, boolean async, String type) throws JSONException {
        // Arguments are url, data, method, async flag, content type, extra headers and timeout in
        // ms. Every request carries X-Trace set to its own path.
        return page.exec("HttpRequestPlugin", "ajax", server.url(path), data, method, async, type,
                new JSONObject().put("X-Trace", path), 5000);
    }

    private JSONObject answer(String id, boolean ok) throws Exception {
        // Polls up to 500 times with 20 ms sleeps, about 10 s in all, idling the looper each round
        // so posted replies reach the page.
        for (int i = 0; i < 500 && page.answer(id) == null; i++) {
            Thread.sleep(20);
            Page.idle();
        }
        // ok decides whether the answer must be a success or an error.
        return (JSONObject) (ok ? page.success(id) : page.error(id));
    }

    private static JSONObject returned(JSONObject answer) throws JSONException {
        // returnValue holds the response body as JSON text, in which the server echoes the query,
        // form or json it received.
        return new JSONObject(answer.getString("returnValue"));
    }

    @Test
    public void getSendsQueryAndTheSsoAccessToken() throws Exception {
        // GET sends the data in the query string; "张 三", with its space, must come back unchanged,
        // so the encoding round-trips.
        JSONObject answer = answer(ajax("/items", new JSONObject().put("q", "张 三").put("n", "1"),
                "GET", false, "json"), true);

        assertEquals(200, answer.getInt("code"));
        assertEquals("{\"q\":\"张 三\",\"n\":\"1\"}", returned(answer).getJSONObject("query").toString());
    }

    @Test
    public void postsFormJsonAndStreamSyncAndAsync() throws Exception {
        JSONObject data = new JSONObject().put("name", "张三").put("age", "30");

        JSONObject form = answer(ajax("/form", data, "POST", false, "application/x-www-form-urlencoded"), true);
        JSONObject json = answer(ajax("/json", data, "POST", true, "application/json"), true);
        // Although the content type is form encoded, the server reports this body under "json", so
        // data with orgin "stream" is posted as a JSON stream.
        JSONObject stream = answer(ajax("/stream", new JSONObject().put("orgin", "stream").put("n", "2"),
                "POST", true, "application/x-www-form-urlencoded"), true);

        assertEquals("张三", returned(form).getJSONObject("form").getString("name"));
        assertEquals("30", returned(json).getJSONObject("json").getString("age"));
        assertEquals("stream", returned(stream).getJSONObject("json").getString("orgin"));
        assertEquals(Arrays.asList("POST /form", "POST /json", "POST /stream"), server.requests);
        for (int i = 0; i < 3; i++) {
            // substring(5) strips "POST " from the recorded line, leaving the path that must match
            // that request's X-Trace header.
            assertEquals(server.requests.get(i).substring(5), server.headers.get(i).getFirst("X-Trace"));
        }
    }

    @Test
    public void putsAndDeletes() throws Exception {
        JSONObject put = answer(ajax("/items/1", new JSONObject().put("name", "张三"), "PUT", true, "application/json"), true);
        // DELETE, like GET, sends its data in the query string.
        JSONObject delete = answer(ajax("/items/1", new JSONObject().put("v", "2"), "DELETE", false, "json"), true);

        assertEquals("张三", returned(put).getJSONObject("json").getString("name"));
        assertEquals("2", returned(delete).getJSONObject("query").getString("v"));
        assertEquals(Arrays.asList("PUT /items/1", "DELETE /items/1"), server.requests);
        // PATCH is answered as an error and never reaches the server, which recorded only the PUT
        // and DELETE.
        assertEquals("Unsupported method: PATCH", answer(ajax("/items/1", new JSONObject(), "PATCH", false, "json"), false)
                .getString("returnValue"));
    }

    @Test
    public void failuresAreRetriedThenAnsweredAsErrors() throws Exception {
        JSONObject busy = answer(ajax("/status/503", new JSONObject(), "GET", true, "json"), false);
        assertEquals(503, busy.getInt("code"));
        assertEquals("status 503", busy.getString("returnValue"));
        // A 503 is tried once plus RETRY_TIME more times before the error answer, which keeps the
        // status as code.
        assertEquals(1 + HttpRequestPlugin.RETRY_TIME, server.requests.size());

        server.stop();
        JSONObject down = answer(ajax("/items", new JSONObject(), "GET", false, "json"), false);
        // With no server, code is 0 and returnValue carries the exception text.
        assertEquals(0, down.getInt("code"));
        assertTrue(down.getString("returnValue"), down.getString("returnValue").contains("ConnectException"));
    }

    /** Plays an activity whose refreshAccessToken gets a fresh token from the SSO server. */
    @Implements(value = MainActivity.class, isInAndroidSdk = false)
    public static class RefreshingActivity extends ShadowActivity {
        /**
         * Static and not reset between tests, so the count means something only while a single
         * test uses this shadow.
         */
        static int refreshes;
        @RealObject MainActivity real;

        @Implementation
        public void refreshAccessToken() {
            refreshes++;
            // Sets "t2" on the real activity, the token the server accepts in that test.
            real.setSSOToken("t2");
        }
    }

    @Test
    @Config(shadows = {ScriptRecordingWebView.class, RefreshingActivity.class},
            instrumentedPackages = "bingo.touch.core")
    public void unauthorizedAsksTheActivityToRefreshItsToken() throws Exception {
        // The server now rejects "t1", so the first request is unauthorized.
        server.tokens.clear();
        server.tokens.add("t2");

        JSONObject answer = answer(ajax("/items", new JSONObject(), "GET", false, "json"), true);

        assertEquals(200, answer.getInt("code"));
        assertEquals(1, RefreshingActivity.refreshes);
        // Two requests: the rejected one and the repeat sent with "t2" after the single refresh.
        assertEquals(2, server.requests.size());
    }

    @Test
    public void ajaxWsdlCallsTheSoapService() throws Exception {
        SoapServer soap = new SoapServer();
        try {
            String asmx = soap.url("/Calculator.asmx");
            JSONObject ab = new JSONObject().put("a", "2").put("b", "3");

            // Arguments are the SOAP method, its params, the namespace, the service URL and the
            // async flag.
            String sum = page.exec("HttpRequestPlugin", "ajaxWSDL", "Add", ab, SoapServer.NS, asmx, false);
            assertEquals("5", page.success(sum));
            String total = page.exec("HttpRequestPlugin", "ajaxWSDL", "Total", new JSONObject(), SoapServer.NS, asmx, true);
            // The async call is polled the same way as in answer, about 10 s at most.
            for (int i = 0; i < 500 && page.answer(total) == null; i++) {
                Thread.sleep(20);
                Page.idle();
            }
            assertEquals("5", page.success(total));

            String unknown = page.exec("HttpRequestPlugin", "ajaxWSDL", "Divide", ab, SoapServer.NS, asmx, false);
            // An unknown operation comes back as an error whose text names it.
            assertTrue(page.error(unknown).toString().contains("unknown method Divide"));
            // Only an .asmx address qualifies the parameters with the namespace, as the service needs.
            String plain = page.exec("HttpRequestPlugin", "ajaxWSDL", "Add", ab, SoapServer.NS, soap.url("/calc"), false);
            assertTrue(page.error(plain).toString().contains("missing parameter a"));
        } finally {
            soap.stop();
        }
        String down = page.exec("HttpRequestPlugin", "ajaxWSDL", "Add", new JSONObject(), SoapServer.NS,
                soap.url("/Calculator.asmx"), false);
        // After the stop the same address cannot be reached; only an error answer is required.
        page.error(down);
    }
}
