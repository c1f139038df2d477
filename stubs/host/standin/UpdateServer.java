/*
 * Stand-in for the game's update server, for runs and tests on this machine (127.0.0.1). It serves
 * what a run gives it: version.json for the package, the logic lists and the files under resUrl
 * (HTTP Range answered with 206), the resource query API that asks for patches, and the stats URL.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public final class UpdateServer {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** served bytes by URL path under /res */
    private final Map<String, byte[]> content = new ConcurrentHashMap<>();
    /** the current logic node line of each file path */
    private final Map<String, String> nodes = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, String> patches = new ConcurrentHashMap<>();
    private final Map<String, Object> versionFields = new ConcurrentHashMap<>();
    private volatile String versionBody;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public UpdateServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        versionFields.put("code", 0);
        versionFields.put("appVersion", "1");
        versionFields.put("lvlVersion", "1");
        versionFields.put("resUrl", baseUrl() + "/res");
        versionFields.put("resQueryUrl", baseUrl() + "/query");
        versionFields.put("saUrl", baseUrl() + "/sa/1.gif");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Serves a file of logic version `version`, zipped (one entry, its own name) when asked, and
     * makes it the current node of its path.
     */
    public void putFile(int version, String path, byte[] bytes, boolean zipped) throws IOException {
        String type = path.endsWith(".so") ? "NativeLibrary" : "Dex";
        String zipMd5 = "";
        if (zipped) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry(path.substring(path.lastIndexOf('/') + 1)));
                out.write(bytes);
            }
            content.put("/res/logic_zip/" + version + "/" + path, zip.toByteArray());
            zipMd5 = md5(zip.toByteArray());
        } else {
            content.put("/res/logic/" + version + "/" + path, bytes);
        }
        nodes.put(path, path + "," + type + "," + md5(bytes) + "," + bytes.length + "," + version + "," + zipMd5);
    }

    /**
     * Publishes the current nodes as logic list `lvlVersion` and announces it in version.json.
     */
    public void publish(int lvlVersion) {
        StringBuilder sb = new StringBuilder().append(lvlVersion).append('\n');
        synchronized (nodes) {
            for (String line : nodes.values()) {
                sb.append(line).append('\n');
            }
        }
        content.put("/res/logic/" + lvlVersion + ".lvl", sb.toString().getBytes());
        versionFields.put("lvlVersion", String.valueOf(lvlVersion));
    }

    /** Offers a patch from version `from` to `to` of a file, through the query API. */
    public void putPatch(String path, int from, int to, byte[] patch) {
        String url = "/res/logic/patches/" + to + "/" + from + "/" + path + ".patch";
        content.put(url, patch);
        patches.put(path + "/" + from + "/" + to, "{\"method\":2,\"md5\":\"" + md5(patch) + "\",\"size\":" + patch.length + "}");
    }

    public void setVersionField(String key, Object value) {
        versionFields.put(key, value);
    }

    /** Answers version.json with this text instead of the fields. */
    public void setVersionBody(String body) {
        versionBody = body;
    }

    /** "METHOD path [range]" of every request, in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** "id:text" of every stats event received, in order. */
    public List<String> events() {
        return new ArrayList<>(events);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(exchange.getRequestMethod() + " " + path + (range == null ? "" : " " + range));
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/bdm/")) {
            send(exchange, HttpURLConnection.HTTP_OK, (versionBody != null ? versionBody : new JSONObject(versionFields).toString()).getBytes());
        } else if (path.startsWith("/query/")) {
            String patch = patches.get(query.get("name") + "/" + query.get("currentVersion") + "/" + query.get("patchVersion"));
            send(exchange, HttpURLConnection.HTTP_OK, (patch != null ? patch : "{\"method\":1}").getBytes());
        } else if (path.startsWith("/sa/")) {
            events.add(query.get("id") + ":" + query.get("text"));
            send(exchange, HttpURLConnection.HTTP_OK, new byte[0]);
        } else if (content.containsKey(path)) {
            byte[] bytes = content.get(path);
            if (range == null) {
                send(exchange, HttpURLConnection.HTTP_OK, bytes);
            } else {
                // Only the single-range forms "bytes=start-end" and "bytes=start-" are read here,
                // unlike HTTP: a suffix range such as "bytes=-500", which HTTP reads as the last
                // 500 bytes, leaves the start empty and parseInt throws, and a list such as
                // "bytes=0-10,20-30" throws on "10,20".
                String[] bounds = range.substring("bytes=".length()).split("-");
                int start = Integer.parseInt(bounds[0]);
                int end = bounds.length > 1 ? Math.min(Integer.parseInt(bounds[1]), bytes.length - 1) : bytes.length - 1;
                exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
                // A start at or past the file's length gets no 416 as HTTP asks: a start equal to
                // the length gives an empty 206, and a larger start makes the array size negative,
                // which throws.
                byte[] part = new byte[end - start + 1];
                System.arraycopy(bytes, start, part, 0, part.length);
                send(exchange, HttpURLConnection.HTTP_PARTIAL, part);
            }
        } else {
            send(exchange, HttpURLConnection.HTTP_NOT_FOUND, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    public static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
