// Stand-in for the SSO sign-in server of bingo.sso.client.android: form POSTs to <base>/v2 by
// openid.mode, answered in "key:value" lines; users, clients, tokens and tickets kept in memory.
package bingo.sso.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SsoServer {
    public static final long TOKEN_LIFETIME = 2 * 3600 * 1000L;
    public static final long TICKET_LIFETIME = 5 * 60 * 1000L;
    public static final long SECRET_LIFETIME = 30 * 24 * 3600 * 1000L;

    /** What the server granted: to whom, in which sign-in session, until when. */
    private static class Grant {
        final String user, session;
        final long expires;

        Grant(String user, String session, long lifetime) {
            this.user = user;
            this.session = session;
            this.expires = System.currentTimeMillis() + lifetime;
        }
    }

    private final HttpServer http;
    private final String base;
    private final Map<String, String> clients = new HashMap<String, String>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, Map<String, String>> attributes = new HashMap<String, Map<String, String>>();
    /** SSO tokens (openid.ex.token), the only ones token_refresh, logout and the ticket modes take. */
    private final Map<String, Grant> tokens = new HashMap<String, Grant>();
    private final Map<String, Grant> accessTokens = new HashMap<String, Grant>();
    private final Map<String, Grant> secrets = new HashMap<String, Grant>();
    private final Map<String, Grant> loginTickets = new HashMap<String, Grant>();
    private final Map<String, Grant> serviceTickets = new HashMap<String, Grant>();
    /** While set, the user store is out of reach: every protocol request gets 500 server_error. */
    public volatile boolean storeDown;

    /** Serves http (or https with a fresh self-signed certificate for 127.0.0.1) under path. */
    public SsoServer(String path, boolean https) throws Exception {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
        if (https) {
            HttpsServer server = HttpsServer.create(address, 0);
            server.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
            http = server;
        } else {
            http = HttpServer.create(address, 0);
        }
        http.createContext(path + "/v2", this::protocol);
        http.createContext(path + "/signon/login", this::signOn);
        http.start();
        base = (https ? "https" : "http") + "://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized SsoServer client(String id, String secret) {
        clients.put(id, secret);
        return this;
    }

    public synchronized SsoServer user(String name, String password, Map<String, String> attrs) {
        passwords.put(name, password);
        attributes.put(name, attrs);
        return this;
    }

    public synchronized boolean holdsToken(String id) {
        return valid(tokens, id) != null;
    }

    public synchronized boolean holdsAccessToken(String id) {
        return valid(accessTokens, id) != null;
    }

    /** A service checking a service ticket: the user it was issued to (once), else null. */
    public synchronized String validateServiceTicket(String ticket) {
        Grant grant = valid(serviceTickets, ticket);
        serviceTickets.remove(ticket);
        return grant == null ? null : grant.user;
    }

    /** An administrator ends every sign-in session of a user. */
    public synchronized void endSessionsOf(String user) {
        tokens.values().removeIf(g -> g.user.equals(user));
        accessTokens.values().removeIf(g -> g.user.equals(user));
    }

    private void protocol(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), charset(exchange)));
        Map<String, String> answer = new LinkedHashMap<String, String>();
        int status = 200;
        synchronized (this) {
            String mode = form.get("openid.mode");
            String secret = clients.get(String.valueOf(form.get("openid.ex.client_id")));
            if (storeDown) {
                status = error(answer, 500, "server_error");
            } else if (!"POST".equals(exchange.getRequestMethod()) || secret == null
                    || !secret.equals(form.get("openid.ex.client_secret"))) {
                status = error(answer, 400, "bad_request");
            } else if ("checkid_setup".equals(mode)) {
                status = login(form, answer, exchange);
            } else if ("token_refresh".equals(mode) || "login_ticket_setup".equals(mode)
                    || "service_ticket_setup".equals(mode) || "logout".equals(mode)) {
                withToken(mode, form.get("openid.ex.token"), answer);
            } else {
                status = error(answer, 400, "bad_request");
            }
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> line : answer.entrySet()) {
            body.append(line.getKey()).append(':').append(line.getValue()).append('\n');
        }
        send(exchange, status, body.toString());
    }

    private int login(Map<String, String> form, Map<String, String> answer, HttpExchange exchange) {
        String type = form.get("credential_type"), password = form.get("password"), user;
        if ("password".equals(type)) {
            user = form.get("username");
            if (password == null || !password.equals(passwords.get(user))) {
                return fail(answer, "invalid username or password");
            }
        } else if ("spec_secret".equals(type)) {
            Grant grant = valid(secrets, password);
            if (grant == null) {
                return fail(answer, "invalid app specified secret");
            }
            user = grant.user;
        } else {
            return error(answer, 400, "bad_request");
        }
        String session = newId();
        answer.put("mode", "ok");
        answer.put("identity", user);
        answer.put("ex.token", grant(tokens, user, session, TOKEN_LIFETIME));
        answer.put("ex.token_expires", String.valueOf(tokens.get(answer.get("ex.token")).expires));
        if (!attributes.get(user).isEmpty()) {
            answer.put("attributes", attributes.get(user).toString());
        }
        if ("y".equals(form.get("openid.ex.get_oauth_access_token"))) {
            answer.put("ex.oauth_access_token", grant(accessTokens, user, session, TOKEN_LIFETIME));
            answer.put("ex.oauth_access_token_expires", answer.get("ex.token_expires"));
        }
        answer.put("ex.oauth_refresh_token", newId());
        if ("y".equals(form.get("openid.ex.get_service_ticket"))) {
            answer.put("ex.service_ticket", grant(serviceTickets, user, session, TICKET_LIFETIME));
        }
        if ("y".equals(form.get("openid.ex.get_spec_secret"))) {
            String secret = grant(secrets, user, session, SECRET_LIFETIME);
            answer.put("ex.spec_secret", secret);
            answer.put("ex.spec_secret_expires", String.valueOf(secrets.get(secret).expires));
        }
        exchange.getResponseHeaders().add("Set-Cookie", "SSO_SESSION=" + session + "; Path=/");
        return 200;
    }

    private void withToken(String mode, String token, Map<String, String> answer) {
        Grant grant = valid(tokens, token);
        if (grant == null) {
            answer.put("mode", "token_invalid");
            return;
        }
        answer.put("mode", "ok");
        if ("token_refresh".equals(mode)) {
            tokens.remove(token);
            String fresh = grant(tokens, grant.user, grant.session, TOKEN_LIFETIME);
            answer.put("ex.token", fresh);
            answer.put("ex.token_expires", String.valueOf(tokens.get(fresh).expires));
        } else if ("login_ticket_setup".equals(mode)) {
            answer.put("ex.login_ticket", grant(loginTickets, grant.user, grant.session, TICKET_LIFETIME));
        } else if ("service_ticket_setup".equals(mode)) {
            answer.put("ex.service_ticket", grant(serviceTickets, grant.user, grant.session, TICKET_LIFETIME));
        } else {
            tokens.values().removeIf(g -> g.session.equals(grant.session));
            accessTokens.values().removeIf(g -> g.session.equals(grant.session));
        }
    }

    /** GET <base>/signon/login?login_ticket=..&returnUrl=..: a browser signs on with a login ticket. */
    private void signOn(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        Grant grant;
        synchronized (this) {
            grant = valid(loginTickets, query.get("login_ticket"));
            loginTickets.remove(query.get("login_ticket"));
        }
        if (grant == null || query.get("returnUrl") == null) {
            send(exchange, 403, "invalid login ticket");
            return;
        }
        exchange.getResponseHeaders().add("Set-Cookie", "SSO_SESSION=" + grant.session + "; Path=/");
        exchange.getResponseHeaders().add("Location", query.get("returnUrl"));
        send(exchange, 302, "");
    }

    private static Grant valid(Map<String, Grant> grants, String id) {
        Grant grant = id == null ? null : grants.get(id);
        if (grant != null && grant.expires < System.currentTimeMillis()) {
            grants.remove(id);
            return null;
        }
        return grant;
    }

    private static String grant(Map<String, Grant> grants, String user, String session, long lifetime) {
        String id = newId();
        grants.put(id, new Grant(user, session, lifetime));
        return id;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static int fail(Map<String, String> answer, String message) {
        answer.put("mode", "fail");
        answer.put("error", message);
        return 200;
    }

    private static int error(Map<String, String> answer, int status, String error) {
        answer.put("mode", "error");
        answer.put("error", error);
        return status;
    }

    private static String charset(HttpExchange exchange) {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.toLowerCase().indexOf("charset=");
        return at < 0 ? "ISO-8859-1" : type.substring(at + 8).trim();
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static SSLContext selfSigned() throws Exception {
        File file = File.createTempFile("sso", ".p12");
        file.delete();
        char[] pass = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "sso",
                "-keyalg", "RSA", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, pass);
        }
        file.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, new SecureRandom());
        return context;
    }
}
