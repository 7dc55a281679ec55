// Loopback stand-in for the web services a page calls through HttpRequestPlugin's ajax: serves
// only a bearer token it has issued, answers GET and DELETE with the query and POST and PUT with
// the form or JSON it decoded, and answers /status/<code> with that status. Keeps every request
// line and headers it saw.
package bingo.touch.servers;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AjaxServer extends LoopbackServer {
    public final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    /** "METHOD path" of each request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The headers of each request, in the same order. */
    public final List<Headers> headers = Collections.synchronizedList(new ArrayList<Headers>());

    public AjaxServer() throws IOException {
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        headers.add(exchange.getRequestHeaders());
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).split(";")[0];
        String body = body(exchange);
        try {
            if (authorization == null || !authorization.startsWith("Bearer")
                    || !tokens.contains(authorization.substring("Bearer".length()))) {
                answer(exchange, 401, "text/plain", "unauthorized");
            } else if (path.startsWith("/status/")) {
                answer(exchange, Integer.parseInt(path.substring(8)), "text/plain", "status " + path.substring(8));
            } else if (method.equals("GET") || method.equals("DELETE")) {
                answer(exchange, 200, "application/json",
                        new JSONObject().put("query", decode(exchange.getRequestURI().getRawQuery())).toString());
            } else if (method.matches("POST|PUT") && type.equals("application/x-www-form-urlencoded")) {
                answer(exchange, 200, "application/json", new JSONObject().put("form", decode(body)).toString());
            } else if (method.matches("POST|PUT") && type.equals("application/json")) {
                answer(exchange, 200, "application/json", new JSONObject().put("json", new JSONObject(body)).toString());
            } else {
                answer(exchange, 415, "text/plain", "unsupported " + method + " " + type);
            }
        } catch (JSONException | NumberFormatException e) {
            answer(exchange, 400, "text/plain", e.toString());
        }
    }

    private static JSONObject decode(String encoded) throws JSONException {
        JSONObject fields = new JSONObject();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] keyValue = pair.split("=", 2);
                fields.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }
}
