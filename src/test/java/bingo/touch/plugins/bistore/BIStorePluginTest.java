/*
 * Drives BIStorePlugin's login and logout actions from a launched page against a local
 * BIStoreServer, and checks the server's answers as the page receives them. Each test starts a
 * server under the /bis path with one app id and secret and one user, then launches the page and
 * sets the device's ANDROID_ID to device-1. The validateUid checks show that the plugin's login is
 * tied to that id. A separate BISClient built by client() queries the same server directly, so a
 * test can see whether a login or logout took effect on the server side. The main server is
 * stopped after each test.
 */
package bingo.touch.plugins.bistore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import bingo.touch.testing.Page;
import bingo.touch.testing.ScriptRecordingWebView;

import com.lorrazo.bistore.data.Result;
import com.lorrazo.bistore.login.BISClient;
import com.lorrazo.bistore.server.BIStoreServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class BIStorePluginTest {
    private BIStoreServer server;
    private Page page;

    @Before
    public void start() throws Exception {
        // user() can be called again later, as the quoting check does, to register more users on
        // the running server.
        server = new BIStoreServer("/bis").app("app7", "s3cret").user("zhang", "pw-1", "张三", "销售部", "m001");
        page = Page.launch();
        // Set before any plugin call, because the login is recorded against this id and later
        // validateUid("device-1") calls look it up.
        Settings.Secure.putString(page.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Always logs in as zhang and parses the success answer as JSON. A refused login with a wrong
     * secret or password still arrives as a success carrying authResult false; only missing
     * parameters come back as an error, which loginRefusals reads with page.error.
     */
    private JSONObject login(String address, String appId, String appSecret, String password) throws Exception {
        JSONObject fields = new JSONObject().put("address", address).put("appId", appId)
                .put("appSecret", appSecret).put("username", "zhang").put("password", password);
        return new JSONObject((String) page.success(page.exec("BIStorePlugin", "login", fields)));
    }

    @Test
    public void loginAnswersTheServersResult() throws Exception {
        JSONObject result = login(server.address(), "app7", "s3cret", "pw-1");

        assertEquals("登录成功", result.getString("resultMsg"));
        // A fresh login reports the server's full validity period.
        assertEquals(BIStoreServer.VALIDITY_SECONDS, result.getInt("validityTime"));
        assertEquals(0, result.getInt("resultCode"));
        assertTrue(result.getBoolean("authResult"));
        JSONObject user = result.getJSONObject("userInfo");
        assertEquals("zhang", user.getString("username"));
        assertEquals("张三", user.getString("realName"));
        assertEquals("销售部", user.getString("dept"));
        assertEquals("m001", user.getString("mstrid"));
        // Only the yyyy-MM-dd HH:mm:ss shape is checked, since the value depends on the clock.
        assertTrue(user.getString("loginTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Quotes and backslashes in the name or password reach the server as they were typed.
        server.user("li \"4\"", "p\\w\"1", "李四", "财务部", "m002");
        // This goes through the client directly rather than the plugin. device-2 keeps this
        // session apart from the plugin's device-1.
        Result quoted = client(server.address()).login("li \"4\"", "p\\w\"1", "device-2");
        assertTrue(quoted.authResult);
        assertEquals("li \"4\"", quoted.userInfo.username);
    }

    @Test
    public void loginRefusals() throws Exception {
        JSONObject noPassword = new JSONObject().put("address", server.address()).put("appId", "app7")
                .put("appSecret", "s3cret").put("username", "zhang");
        // A missing password and an empty one are both answered as an error with the same message,
        // unlike a wrong password, which returns a normal result.
        assertEquals("invalid parameters.", page.error(page.exec("BIStorePlugin", "login", noPassword)));
        noPassword.put("password", "");
        assertEquals("invalid parameters.", page.error(page.exec("BIStorePlugin", "login", noPassword)));

        JSONObject wrongPassword = login(server.address(), "app7", "s3cret", "pw-2");
        assertFalse(wrongPassword.getBoolean("authResult"));
        // Code 2 marks bad credentials, apart from 1 for a signature mismatch and 3 for no login.
        assertEquals(2, wrongPassword.getInt("resultCode"));
        assertEquals("用户名或密码错误", wrongPassword.getString("resultMsg"));

        BISClient client = client(server.address());
        // The failed attempt left no session for device-1.
        assertFalse(client.validateUid("device-1").authResult);
    }

    @Test
    public void signatureCoversSecretAppAndPath() throws Exception {
        // A wrong secret and an unknown app id both fail with code 1, so the signature depends on
        // both.
        JSONObject wrongSecret = login(server.address(), "app7", "other", "pw-1");
        assertFalse(wrongSecret.getBoolean("authResult"));
        assertEquals(1, wrongSecret.getInt("resultCode"));
        assertEquals("签名错误", wrongSecret.getString("resultMsg"));
        assertEquals(1, login(server.address(), "app8", "s3cret", "pw-1").getInt("resultCode"));

        // The path signed is the address's own; a trailing slash on the address is dropped.
        assertTrue(login(server.address() + "/", "app7", "s3cret", "pw-1").getBoolean("authResult"));
        // A server mounted at the root has an empty path. It is stopped in finally because @After
        // only stops the main server.
        BIStoreServer root = new BIStoreServer("").app("app7", "s3cret").user("zhang", "pw-1", "张三", "销售部", "m001");
        try {
            assertTrue(login(root.address(), "app7", "s3cret", "pw-1").getBoolean("authResult"));
        } finally {
            root.stop();
        }
    }

    @Test
    public void logoutEndsTheLogin() throws Exception {
        // With no login ever made, logout answers a bare message string, not a JSON result.
        assertEquals("尚未登录", page.success(page.exec("BIStorePlugin", "logout")));

        login(server.address(), "app7", "s3cret", "pw-1");
        // After a login, logout answers the server's result for the user that was logged in, and
        // the server then no longer validates device-1.
        JSONObject out = new JSONObject((String) page.success(page.exec("BIStorePlugin", "logout")));
        assertTrue(out.getBoolean("authResult"));
        assertEquals(0, out.getInt("resultCode"));
        assertEquals("zhang", out.getJSONObject("userInfo").getString("username"));
        assertFalse(client(server.address()).validateUid("device-1").authResult);

        // A second logout answers a JSON result with authResult false, unlike the bare string from
        // a logout before any login.
        JSONObject again = new JSONObject((String) page.success(page.exec("BIStorePlugin", "logout")));
        assertFalse(again.getBoolean("authResult"));
        assertEquals("尚未登录", again.getString("resultMsg"));
    }

    @Test
    public void validateUidOfLoggedInAndUnknownUid() throws Exception {
        login(server.address(), "app7", "s3cret", "pw-1");
        BISClient client = client(server.address());

        Result known = client.validateUid("device-1");
        assertTrue(known.authResult);
        assertEquals(0, known.resultCode);
        assertEquals("zhang", known.userInfo.username);
        // The remaining validity counts down from the full period, so it is only bounded, not
        // compared exactly.
        assertTrue(known.validityTime > 0 && known.validityTime <= BIStoreServer.VALIDITY_SECONDS);

        Result unknown = client.validateUid("device-2");
        assertFalse(unknown.authResult);
        // An id that never logged in gets code 3.
        assertEquals(3, unknown.resultCode);
        assertEquals("尚未登录", unknown.resultMsg);
    }

    /**
     * Uses the same app id and secret the servers register, so the client's requests pass the
     * signature check.
     */
    private static BISClient client(String address) {
        BISClient client = new BISClient();
        client.setAddress(address);
        client.setAppID("app7");
        client.setAppSecret("s3cret");
        return client;
    }
}
