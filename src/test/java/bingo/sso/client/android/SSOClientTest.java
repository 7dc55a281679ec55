/*
 * Runs SSOClient end to end against an in-process SsoServer, over both http and https. Each test
 * first calls client(), which starts a server with one client app and one user, and the @After
 * method stops it. The first test follows the successful path: sign-in with a password, then with
 * the app-specific secret, then token refresh, service and login tickets, and logout. The other
 * tests check which exception type and message each call raises for an ended token, a wrong client
 * secret, server errors, a wrong base path, and no server at all.
 */
package bingo.sso.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bingo.sso.server.SsoServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SSOClientTest {
    private SsoServer server;
    /**
     * The attributes include an empty value and a comma list with uneven spaces, so the test can
     * confirm they come back exactly as given.
     */
    private final Map<String, String> attributes = new HashMap<String, String>();

    private SSOClient client(boolean https, String clientSecret) throws Exception {
        attributes.put("dept", "Sales");
        attributes.put("title", "");
        attributes.put("groups", "a, b,c");
        // Each call assigns a new server to the field. The @After method stops only the server
        // started last, so tests stop earlier ones themselves.
        server = new SsoServer("/sso", https).client("app", "s3cret").user("alice", "pw", attributes);
        // clientSecret is a parameter, so a test can build a client whose secret the server
        // rejects.
        return new SSOClientBuilder().setSsoBaseEndpoint(server.baseUrl()).setClientId("app")
                .setClientSecret(clientSecret).build();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void signsInRefreshesIssuesTicketsAndSignsOut() throws Exception {
        SSOClient client = client(false, "s3cret");
        Authentication auth = client.login(new UserNamePasswordCredentials("alice", "pw")
                .markGetAppSpecifiedSecret(true).markGetServiceTicket(true).markGetOauthAccessToken(true));
        assertEquals("alice", auth.getPrincipal().getIdentity());
        assertEquals(attributes, auth.getPrincipal().getAttributes());
        assertTrue(server.holdsToken(auth.getToken().getId()));
        assertTrue(server.holdsAccessToken(auth.getAccessToken().getId()));
        assertTrue(auth.getRefreshToken().getExpires() > System.currentTimeMillis());
        assertEquals("alice", server.validateServiceTicket(auth.getServiceTicket().getId()));

        Authentication bySecret = client.login(
                new AppSpecifiedSecretCredentials(auth.getAppSpecifiedSecret()).markGetServiceTicket(true));
        assertEquals("alice", bySecret.getPrincipal().getIdentity());
        assertNull(bySecret.getAccessToken());
        assertEquals("alice", server.validateServiceTicket(bySecret.getServiceTicket().getId()));

        Token fresh = client.refreshTokenExpires(auth.getToken());
        // Refreshing issues a new token id, and the server drops the old one.
        assertNotEquals(auth.getToken().getId(), fresh.getId());
        assertFalse(server.holdsToken(auth.getToken().getId()));
        assertEquals("alice", server.validateServiceTicket(client.issueServiceTicket(fresh)));

        String returnUrl = "http://127.0.0.1/app?a=1&b=2";
        HttpURLConnection signOn = (HttpURLConnection) new URL(
                client.getLoginTicketLoginEndpoint(client.issueLoginTicket(fresh), returnUrl)).openConnection();
        // Redirects are not followed, so the test can check the 302 and its Location header
        // itself.
        signOn.setInstanceFollowRedirects(false);
        assertEquals(302, signOn.getResponseCode());
        // The return URL, including its "a=1&b=2" query, comes back unchanged.
        assertEquals(returnUrl, signOn.getHeaderField("Location"));

        client.logout(fresh);
        assertFalse(server.holdsToken(fresh.getId()));
        // The code is form-encoded: a space becomes "+" and "&" becomes "%26".
        assertEquals(server.baseUrl() + "/authcode/auth?code=a+b%26c", client.getAuthorizationCodeAuthEndpoint("a b&c"));
        assertEquals(server.baseUrl() + "/appspecifiedsecret", client.getAppSpecifiedSecretIssueEndpoint());
    }

    @Test
    public void httpsTrustsTheServersOwnCertificate() throws Exception {
        Authentication auth = client(true, "s3cret").login(new UserNamePasswordCredentials("alice", "pw"));
        assertTrue(server.holdsToken(auth.getToken().getId()));
    }

    @Test
    public void endedTokensAreRefused() throws Exception {
        SSOClient client = client(false, "s3cret");
        Token token = client.login(new UserNamePasswordCredentials("alice", "pw")).getToken();
        client.logout(token);
        expect(TokenException.class, "Token is invalid!", () -> client.refreshTokenExpires(token));
        expect(TokenException.class, "Token is invalid!", () -> client.issueServiceTicket(token));
        expect(AuthenticationException.class, "Token is invalid!", () -> client.issueLoginTicket(token));
        // Each call reports an ended token its own way, so both the type and the exact message are
        // pinned.
        expect(AuthenticationException.class, "Not support mode :token_invalid", () -> client.logout(token));
    }

    @Test
    public void failedAndErrorAnswersAndNoServer() throws Exception {
        SSOClient wrongClient = client(false, "guess");
        Token token = new Token("t", 0);
        expect(AuthenticationException.class, "bad_request",
                () -> wrongClient.login(new UserNamePasswordCredentials("alice", "pw")));
        expect(SingleSignOnException.class, "bad_request", () -> wrongClient.refreshTokenExpires(token));
        // The first server is stopped here, because the next client() call replaces the field with
        // a new server.
        server.stop();

        SSOClient client = client(false, "s3cret");
        expect(AuthenticationException.class, "invalid username or password",
                () -> client.login(new UserNamePasswordCredentials("alice", "nope")));
        // storeDown makes the running server answer server_error, which checks how each call
        // reports that reply.
        server.storeDown = true;
        expect(AuthenticationException.class, "server_error",
                () -> client.login(new UserNamePasswordCredentials("alice", "pw")));
        expect(SingleSignOnException.class, "server_error", () -> client.issueServiceTicket(token));
        expect(AuthenticationException.class, "server_error", () -> client.issueLoginTicket(token));
        expect(AuthenticationException.class, "server_error", () -> client.logout(token));
        SSOClient wrongPath = new SSOClientBuilder().setSsoBaseEndpoint(server.baseUrl() + "/none")
                .setClientId("app").setClientSecret("s3cret").build();
        // The expected message is spelled exactly as the client produces it.
        expect(AuthenticationException.class, "Unknow exception!",
                () -> wrongPath.login(new UserNamePasswordCredentials("alice", "pw")));

        // With the server gone, the connection failure is expected as the cause of the client
        // exception.
        server.stop();
        assertTrue(expect(AuthenticationException.class, null,
                () -> client.login(new UserNamePasswordCredentials("alice", "pw"))).getCause() instanceof IOException);
        assertTrue(expect(SingleSignOnException.class, null,
                () -> client.refreshTokenExpires(token)).getCause() instanceof IOException);
        // Logout with no server raises a LogoutException whose code is "unknow".
        assertEquals("unknow", ((LogoutException) expect(LogoutException.class, null, () -> client.logout(token))).getCode());
    }

    /**
     * A functional type that can throw checked exceptions, so lambdas over client calls can be
     * passed to expect.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * Requires the exact exception class, not a subclass. A null message skips the message check.
     * The caught exception is returned for further checks.
     */
    private static Exception expect(Class<? extends Exception> type, String message, Call call) {
        try {
            call.run();
        } catch (Exception e) {
            assertEquals(type, e.getClass());
            if (message != null) {
                assertEquals(message, e.getMessage());
            }
            return e;
        }
        // fail throws an AssertionError, so the return null after it never runs.
        fail("no " + type.getSimpleName());
        return null;
    }
}
