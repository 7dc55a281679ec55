/*
 * Runs SsoPlugin's actions from a launched page against a local SsoServer with one client and one
 * user, alice. The server's base url reaches the plugin through the intent extra ssoServerUrl, or
 * in debug mode through the app's shared preferences. A successful login keeps the Authentication,
 * the access token id and a cookie store as activity runtime variables. The later actions read
 * them from there, and the tests check both the plugin's answers and what the server holds.
 */
package bingo.touch.plugins.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bingo.sso.client.android.Authentication;
import bingo.sso.server.SsoServer;
import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import org.apache.http.client.CookieStore;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class SsoPluginTest {
    private SsoServer server;
    private Page page;

    @Before
    public void launch() throws Exception {
        server = new SsoServer("/sso", false).client("clientId", "clientSecret")
                .user("alice", "secret", Collections.singletonMap("name", "Alice"));
        page = Page.launch();
        // It is put on the intent after launch, and logins still reach this server, so the plugin
        // reads the url at call time.
        page.activity.getIntent().putExtra("ssoServerUrl", server.baseUrl());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Runs one action and returns its success answer when ok is true, otherwise its error answer.
     */
    private Object call(boolean ok, String action, Object... args) throws Exception {
        String id = page.exec("SsoPlugin", action, args);
        return ok ? page.success(id) : page.error(id);
    }

    private static JSONObject password(String password) throws Exception {
        return new JSONObject().put("credential_type", "password").put("username", "alice").put("password", password);
    }

    private Object kept(String name) {
        return page.activity.getRuntimeVariable(name, null);
    }

    @Test
    public void loginAnswersTheAuthenticationAndKeepsIt() throws Exception {
        assertEquals("false", call(true, "isLogined"));
        // A wrong password answers an error holding a single-quoted JSON-like message and leaves
        // isLogined false.
        assertEquals("{'msg':'invalid username or password'}", call(false, "login", password("wrong")));
        assertEquals("false", call(true, "isLogined"));

        // The two flags ask for a service ticket and an app-specific secret as well as the token
        // and access token.
        JSONObject auth = (JSONObject) call(true, "login",
                password("secret").put("get_service_ticket", true).put("get_spec_secret", true));
        assertEquals("ok", auth.getString("mode"));
        assertEquals("alice", auth.getJSONObject("principal").getString("identity"));
        assertEquals("Alice", auth.getJSONObject("principal").getJSONObject("attributes").getString("name"));
        String accessToken = auth.getJSONObject("accessToken").getString("id");
        assertTrue(server.holdsAccessToken(accessToken));
        assertTrue(server.holdsToken(auth.getJSONObject("token").getString("id")));
        assertEquals("alice", server.validateServiceTicket(auth.getJSONObject("serviceTicket").getString("id")));
        // The expiry is compared with currentTimeMillis, so it is in epoch milliseconds.
        assertTrue(auth.getJSONObject("appSpecifiedSecret").getLong("expires") > System.currentTimeMillis());

        assertTrue(kept("SSO_AUTHENTICATION") instanceof Authentication);
        assertEquals(accessToken, kept("SSO_ACCESSTOKEN"));
        // The first cookie in the kept store is the server's SSO_SESSION.
        assertEquals("SSO_SESSION", ((CookieStore) kept("OauthCookieObject")).getCookies().get(0).getName());
        assertEquals("true", call(true, "isLogined"));
    }

    @Test
    public void refreshAndTicketsNeedAValidToken() throws Exception {
        String[] actions = {"refreshToken", "loginTicket", "serviceTicket"};
        for (String action : actions) {
            assertEquals("Authentication is missing", call(false, action));
        }
        call(true, "login", password("secret"));
        Authentication auth = (Authentication) kept("SSO_AUTHENTICATION");
        // refreshToken changes the token inside the kept Authentication itself, and the server
        // stops holding the old one.
        String old = auth.getToken().getId();
        String fresh = (String) call(true, "refreshToken");
        assertNotEquals(old, fresh);
        assertEquals(fresh, auth.getToken().getId());
        assertTrue(server.holdsToken(fresh));
        assertFalse(server.holdsToken(old));
        // The service ticket validates to alice on the server; the login ticket is only checked
        // for its length.
        assertEquals("alice", server.validateServiceTicket((String) call(true, "serviceTicket")));
        assertEquals(32, ((String) call(true, "loginTicket")).length());

        // Once the server ends alice's sessions, the kept token is refused and every action
        // reports it as invalid.
        server.endSessionsOf("alice");
        for (String action : actions) {
            assertEquals("Token is invalid!", call(false, action));
        }
    }

    @Test
    public void logoutEndsTheTokenAndDropsTheAuthentication() throws Exception {
        assertEquals("Authentication is missing", call(false, "logout"));
        call(true, "login", password("secret"));
        String token = ((Authentication) kept("SSO_AUTHENTICATION")).getToken().getId();
        String accessToken = (String) kept("SSO_ACCESSTOKEN");
        // Logout ends both tokens on the server and clears the kept Authentication, so isLogined
        // turns false.
        assertEquals("logout success", call(true, "logout"));
        assertFalse(server.holdsToken(token));
        assertFalse(server.holdsAccessToken(accessToken));
        assertNull(kept("SSO_AUTHENTICATION"));
        assertEquals("false", call(true, "isLogined"));
    }

    @Test
    public void debugModeTakesTheServerFromThePreferences() throws Exception {
        // In debug mode the intent's url, which this test serves nothing at, is passed over for
        // the url in the preferences named after the package. The login succeeding shows which one
        // was used.
        page.activity.getIntent().putExtra("IsDebugMode", true).putExtra("ssoServerUrl", "http://127.0.0.1:1/none");
        page.activity.getSharedPreferences(page.activity.getPackageName(), 0).edit()
                .putString("ssoServerUrl", server.baseUrl()).commit();
        assertEquals("ok", ((JSONObject) call(true, "login", password("secret"))).getString("mode"));
    }

    @Test
    public void serverErrorsAndNoServerAreErrors() throws Exception {
        // With storeDown set, login wraps the failure as {'msg':...}, while the other actions
        // report the bare message.
        server.storeDown = true;
        assertEquals("{'msg':'server_error'}", call(false, "login", password("secret")));
        server.storeDown = false;
        call(true, "login", password("secret"));
        server.storeDown = true;
        assertEquals("server_error", call(false, "refreshToken"));
        assertEquals("server_error", call(false, "loginTicket"));
        assertEquals("server_error", call(false, "serviceTicket"));

        // With the server stopped, connection failures come back as exception text and logout's
        // error is JSON null. isLogined stays true because the failed logout did not clear the
        // kept Authentication.
        server.stop();
        assertTrue(((String) call(false, "login", password("secret"))).contains("ConnectException"));
        assertTrue(((String) call(false, "refreshToken")).contains("ConnectException"));
        assertEquals(JSONObject.NULL, call(false, "logout"));
        assertEquals("true", call(true, "isLogined"));
    }
}
