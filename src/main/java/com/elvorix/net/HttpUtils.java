/*
 * Static HTTP and network helpers. Most requests go through the HttpRequest library with the same
 * value for connect and read timeouts. Several return a three-element array of status code, body
 * or stream, and error text, with code 0 for success. The rest cover connectivity checks, URL
 * query encoding, gzip, and Base64 through android.util.Base64.
 */
package com.elvorix.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.github.kevinsawicki.http.HttpRequest;

public final class HttpUtils {

    /**
     * Encodes the string as UTF-8, gzips it and returns standard Base64. Closing the gzip stream
     * first writes the trailer, so the bytes are complete before they are read.
     */
    private static String gzipBase64(String string) throws IOException {
        byte[] input = string.getBytes(Charset.forName("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzout = new GZIPOutputStream(out);
        gzout.write(input);
        gzout.close();
        return base64Encode(out.toByteArray());
    }

    public static String httpPost(String url, String body, int timeout) throws IOException {
        AppLog.logDebug("start http post:" + url + " with timeout:" + timeout);
        // The body is sent as UTF-8 bytes; in this library ok() is true only for status 200, so
        // every other code throws.
        HttpRequest request = HttpRequest.post(url).connectTimeout(timeout).readTimeout(timeout).send(body.getBytes("UTF-8"));
        if (!request.ok()) {
            throw new IOException("Error http post :" + url + " response code:" + request.code());
        }
        return request.body("UTF-8");
    }

    public static String buildQuery(String... pairs) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // Reads pairs as key, value, key, value, and an odd count throws
        // ArrayIndexOutOfBoundsException on the last key. Example: ("a b", "1", "c", "2") gives
        // "a+b=1&c=2", since URLEncoder turns a space into '+'.
        for (int i = 0; i < pairs.length; i += 2) {
            if (i != 0) {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(pairs[i], "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return sb.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // The network counts as available only when there is an active network that reports itself
        // connected; no active network gives false.
        boolean isAvailable = info != null ? info.isConnected() : false;
        return isAvailable;
    }

    public static byte[] gzipCompress(byte[] input) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzos = new GZIPOutputStream(bos);
        gzos.write(input);
        // close writes the gzip trailer before toByteArray reads the bytes.
        gzos.close();
        return bos.toByteArray();
    }

    private static byte[] gzipDecompress(byte[] input, int offset) throws IOException {
        // Decompression starts at offset, so bytes before the gzip header are skipped, and the
        // loop reads until the stream returns -1.
        ByteArrayInputStream bis = new ByteArrayInputStream(input, offset, input.length - offset);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPInputStream gzis = new GZIPInputStream(bis);
        byte[] buf = new byte[1024];
        int read;
        while ((read = gzis.read(buf, 0, buf.length)) >= 0) {
            bos.write(buf, 0, read);
        }
        bos.flush();
        bos.close();
        gzis.close();
        return bos.toByteArray();
    }

    public static Object[] httpGetResult(String url, int timeout) {
        Object[] results = new Object[3];
        AppLog.logDebug("start http get:" + url + " with timeout:" + timeout);
        HttpRequest request = HttpRequest.get(url).connectTimeout(timeout).readTimeout(timeout);
        // Only status 200 gives code 0; any other status goes into slot 0 along with a message.
        if (request.ok()) {
            results[0] = 0;
            results[1] = request.body("UTF-8");
            results[2] = null;
            AppLog.logDebug("start http get:" + url + " OK");
        } else {
            results[0] = request.code();
            results[1] = null;
            results[2] = "Http Got Exception code:" + request.code();
            AppLog.logDebug("start http get:" + url + " http code:" + request.code());
        }
        return results;
    }

    /**
     * Writes the message as a UTF-8 POST body, then checks for 200. With hasResult, the response
     * stream is returned in slot 1 for the caller to read and close; otherwise slot 1 is null. Any
     * other status disconnects and throws IOException.
     */
    private static Object[] openPost(String url, String message, int timeout, boolean hasResult) throws IOException {
        InputStream is = null;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setReadTimeout(timeout);
        connection.setConnectTimeout(timeout);
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        OutputStream os = connection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, "UTF-8"));
        writer.write(message);
        writer.flush();
        writer.close();
        os.close();
        connection.connect();
        if (hasResult) {
            is = connection.getInputStream();
        }
        int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            return new Object[]{0, is, null};
        } else {
            connection.disconnect();
            throw new IOException("Error http post :" + url + " response code:" + connection.getResponseCode());
        }
    }

    private static NetworkType getNetworkType(Context context) {
        // With a connection, Wi-Fi maps to WIFI and every other type to OTHER, and no connection
        // gives NO; unlike DeviceUtils.getNetworkType, mobile generations are not told apart.
        return isNetworkAvailable(context) ? (((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.OTHER) : NetworkType.NO;
    }

    public static String httpGet(String url, int timeout) {
        AppLog.logDebug("start http get:" + url + " with timeout:" + timeout);
        HttpRequest request = HttpRequest.get(url).connectTimeout(timeout).readTimeout(timeout);
        // Returns the body whatever the status code.
        return request.body("UTF-8");
    }

    private static String base64Encode(byte[] input) {
        return Base64.encodeToString(input, android.util.Base64.DEFAULT);
    }

    public static boolean isUrlReachable(String url, int timeout) {
        HttpRequest request = HttpRequest.get(url).connectTimeout(timeout).readTimeout(timeout);
        // The URL counts as reachable only when the GET returns 200.
        return request.ok();
    }

    /**
     * Opens a GET and returns {0, stream, null} on 200, and the caller reads and closes the
     * stream. Any other status disconnects and throws IOException.
     */
    private static Object[] openGet(String url, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod("GET");
        connection.setChunkedStreamingMode(0);
        connection.connect();
        InputStream inputStream = connection.getInputStream();
        int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            return new Object[]{0, inputStream, null};
        } else {
            connection.disconnect();
            throw new IOException("Error http post :" + url + " response code:" + connection.getResponseCode());
        }
    }
}
