// Stands in for the BIStore sign-in server (json/login.jsp, validateuid.jsp, logout.jsp under the address's path), on loopback.
package com.lorrazo.bistore.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Checks the Basic authorization "appId-yyyyMMddHHmmss:sign" (sign = md5 hex of app secret +
 * timestamp + path + "/json/" + page, timestamp within five minutes) and the users' passwords,
 * and keeps the logged-in uids in memory.
 */
public class BIStoreServer {
    public static final int VALIDITY_SECONDS = 1800;
    private final HttpServer server;
    private final String path;
    private final Map<String, String> apps = new ConcurrentHashMap<>();
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    /** uid -> {username, loginTime, expiry millis}. */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();

    public BIStoreServer(String path) throws IOException {
        this.path = path;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path + "/json/", this::handle);
        server.start();
    }

    public BIStoreServer app(String appId, String appSecret) {
        apps.put(appId, appSecret);
        return this;
    }

    public BIStoreServer user(String username, String password, String realName, String dept, String mstrid) {
        users.put(username, new String[] {password, realName, dept, mstrid});
        return this;
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring(path.length());
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            JSONObject data = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("authorizerData=")) {
                    data = new JSONObject(URLDecoder.decode(pair.substring(15), "UTF-8"));
                }
            }
            if (!signed(exchange.getRequestHeaders().getFirst("Authorization"), page)) {
                status = 401;
                answer(answer, 1, "签名错误", null, 0);
            } else if (data == null || data.optString("uid").isEmpty()) {
                status = 400;
                answer(answer, 4, "参数错误", null, 0);
            } else if (page.equals("/json/login.jsp")) {
                String[] user = users.get(data.optString("username"));
                if (user == null || !user[0].equals(data.optString("password"))) {
                    answer(answer, 2, "用户名或密码错误", null, 0);
                } else {
                    String[] session = {data.getString("username"),
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                            String.valueOf(System.currentTimeMillis() + VALIDITY_SECONDS * 1000L)};
                    sessions.put(data.getString("uid"), session);
                    answer(answer, 0, "登录成功", session, VALIDITY_SECONDS);
                }
            } else {
                String[] session = sessions.get(data.getString("uid"));
                long left = session == null ? 0 : (Long.parseLong(session[2]) - System.currentTimeMillis()) / 1000;
                if (left <= 0) {
                    sessions.remove(data.getString("uid"));
                    answer(answer, 3, "尚未登录", null, 0);
                } else if (page.equals("/json/validateuid.jsp")) {
                    answer(answer, 0, "验证通过", session, (int) left);
                } else if (page.equals("/json/logout.jsp")) {
                    sessions.remove(data.getString("uid"));
                    answer(answer, 0, "登出成功", session, 0);
                } else {
                    status = 404;
                    answer(answer, 4, "no such page", null, 0);
                }
            }
        } catch (Exception e) {
            status = 400;
            answer = new JSONObject();
            answer(answer, 4, "参数错误", null, 0);
        }
        // Non-ASCII escaped, so the answer reads the same whatever charset the client decodes with.
        StringBuilder json = new StringBuilder();
        for (char c : answer.toString().toCharArray()) {
            json.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        byte[] body = json.toString().getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void answer(JSONObject answer, int code, String msg, String[] session, int validity) {
        try {
            answer.put("resultCode", code).put("resultMsg", msg).put("authResult", code == 0)
                    .put("validityTime", validity);
            if (session != null) {
                String[] user = users.get(session[0]);
                answer.put("userInfo", new JSONObject().put("username", session[0])
                        .put("loginTime", session[1]).put("realName", user[1]).put("dept", user[2])
                        .put("mstrid", user[3]));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean signed(String authorization, String page) throws Exception {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        String pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        int colon = pair.lastIndexOf(':');
        int dash = pair.lastIndexOf('-', colon);
        if (colon < 0 || dash < 0) {
            return false;
        }
        String secret = apps.get(pair.substring(0, dash));
        String timestamp = pair.substring(dash + 1, colon);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setLenient(false);
        if (secret == null || !timestamp.matches("\\d{14}")
                || Math.abs(format.parse(timestamp).getTime() - System.currentTimeMillis()) > 5 * 60 * 1000) {
            return false;
        }
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((secret + timestamp + path + page).getBytes(StandardCharsets.UTF_8));
        StringBuilder sign = new StringBuilder();
        for (byte b : digest) {
            sign.append(String.format("%02x", b));
        }
        return sign.toString().equals(pair.substring(colon + 1));
    }
}
