/*
 * A plain stand-in for the channel SDK's server, for runs and tests on this machine. It listens on
 * 127.0.0.1 at a free port and answers the login and order form POSTs (appid, str, sign) with
 * {"code":0,"msg":"ok","data":{...}} built from what it is sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class SdkServer {
    private static final String[] ENDPOINTS = { "LoginUserName", "TestOrder", "Login", "OrderThird" };

    private final String appKey;
    private final HttpServer server;
    private final AtomicInteger orderNo = new AtomicInteger(1000);
    private final Set<String> refused = ConcurrentHashMap.newKeySet();
    private final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();
    private final List<String> tokens = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public SdkServer(String appKey) throws IOException {
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes the endpoint (e.g. "Login") answer {"code":1,"msg":"refused"}. */
    public void refuse(String endpoint) {
        refused.add(endpoint);
    }

    public List<Map<String, String>> orders() {
        return Collections.unmodifiableList(new ArrayList<>(orders));
    }

    public List<String> tokens() {
        return Collections.unmodifiableList(new ArrayList<>(tokens));
    }

    public List<String> requests() {
        return Collections.unmodifiableList(new ArrayList<>(requests));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String endpoint = null;
            for (String e : ENDPOINTS) {
                if (path.endsWith("/" + e)) {
                    endpoint = e;
                }
            }
            if (endpoint == null || !"POST".equals(ex.getRequestMethod())) {
                reply(ex, HttpURLConnection.HTTP_NOT_FOUND, "{\"code\":1,\"msg\":\"not found\"}");
                return;
            }
            requests.add(endpoint);
            Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
            Map<String, String> form = UpdateServer.parseQuery(in.hasNext() ? in.next() : "");
            String str = form.getOrDefault("str", "");
            if (refused.contains(endpoint)) {
                reply(ex, HttpURLConnection.HTTP_OK, "{\"code\":1,\"msg\":\"refused\"}");
            } else if (!UpdateServer.md5((str + appKey).getBytes(StandardCharsets.UTF_8)).equals(form.get("sign"))) {
                reply(ex, HttpURLConnection.HTTP_OK, "{\"code\":1,\"msg\":\"bad sign\"}");
            } else {
                reply(ex, HttpURLConnection.HTTP_OK, "{\"code\":0,\"msg\":\"ok\",\"data\":" + answer(endpoint, UpdateServer.parseQuery(str)) + "}");
            }
        } finally {
            ex.close();
        }
    }

    private String answer(String endpoint, Map<String, String> fields) {
        if (endpoint.equals("LoginUserName")) {
            String token = newToken();
            return "{\"openid\":" + JSONObject.quote("open_" + fields.getOrDefault("username", "")) + ",\"token\":" + JSONObject.quote(token) + "}";
        }
        if (endpoint.equals("Login")) {
            String ext = fields.getOrDefault("ext", "");
            String token = newToken();
            return "{\"userId\":" + JSONObject.quote("uid_" + ext) + ",\"userName\":" + JSONObject.quote(ext) + ",\"token\":" + JSONObject.quote(token)
                    + ",\"openid\":" + JSONObject.quote("open_" + ext) + "}";
        }
        orders.add(Collections.unmodifiableMap(fields));
        return "{\"orderSn\":" + JSONObject.quote(String.valueOf(orderNo.incrementAndGet())) + "}";
    }

    private String newToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return token;
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
