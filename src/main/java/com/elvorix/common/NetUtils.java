/*
 * Networking helpers for the launcher, plus progress and speed display on a JamLaunchActivity.
 * Instance methods need the activity passed to the package-private constructor and write straight
 * into its views and fields. Static methods do HTTP GET and POST through the HttpRequest library
 * or a raw HttpURLConnection, gzip and Base64 encoding, and connectivity checks. HTTP helpers
 * report results as a plain string, by throwing IOException, or as a three-slot array of status (0
 * on success), payload and error text.
 */
package com.elvorix.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.elvorix.net.AppLog;
import com.github.kevinsawicki.http.HttpRequest;
import com.elvorix.net.NetworkType;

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

public class NetUtils {
    /**
     * Set only by the package-private constructor; every instance method dereferences it, so an
     * object built with the no-argument constructor cannot use them.
     */
    JamLaunchActivity activity;

    public NetUtils() {
    }

    NetUtils(JamLaunchActivity activity) {
        this.activity = activity;
    }

    /**
     * Takes percent as a fraction: 0.425 sets the bar to 42 and formats "42%" into
     * m_PercentFormat, because both casts truncate toward zero.
     */
    public void updateProgress(float percent) {
        if (activity.m_ProgressBar != null) {
            activity.m_ProgressBar.setProgress((int) (100.0d * percent));
        }
        if (activity.m_percentTextView != null) {
            activity.m_percentTextView.setText(String.format(activity.m_PercentFormat, (int) (100.0f * percent) + "%"));
        }
        // the tip text changes at most every five seconds
        if (System.currentTimeMillis() - activity.m_LastTipsTime <= 5000L) {
            return;
        }
        // The timestamp is refreshed even when there is no tip view or no tips, so the five-second
        // gate keeps running either way.
        activity.m_LastTipsTime = System.currentTimeMillis();
        if (activity.m_TipsTextView != null && activity.TIPS != null && activity.TIPS.length > 0) {
            // Math.random() is below 1, so length times it truncates to an index from 0 to length
            // minus 1.
            activity.m_TipsTextView.setText(activity.TIPS[(int) (((double) activity.TIPS.length) * Math.random())]);
        }
    }

    public void dispatchMessage(int what, Object... args) {
        activity.onMessage(what, args);
    }

    /**
     * Treats speed as bytes per second: 512000 gives 500 KB and shows "500 KB/s", while 2097152
     * gives 2048 KB, above 1024, and shows "2.00 MB/s".
     */
    public void updateSpeed(long speed) {
        if (activity.m_SpeedView == null) {
            return;
        }
        float number = ((float) speed) / 1024.0f;
        String prefix;
        if (number > 1024.0f) {
            prefix = String.format("%.2f MB/s", number / 1024.0f);
        } else {
            prefix = ((int) number) + " KB/s";
        }
        activity.m_SpeedView.setText(String.format(activity.m_SpeedFormat, prefix));
    }

    /**
     * Gzips the UTF-8 bytes and Base64-encodes the result; closing the gzip stream before taking
     * the buffer writes its trailer, and DEFAULT flags insert line breaks into long output.
     */
    private static String gzipBase64(String str) throws IOException {
        byte[] rawData = str.getBytes(Charset.forName("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(rawData);
        gzip.close();
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Sends the UTF-8 body and returns the UTF-8 response text; any status other than 200 becomes
     * an IOException naming the URL and code.
     */
    public static String httpPost(String urlstr, String postDataStr, int timeOut) throws IOException {
        AppLog.logDebug("start http post:" + urlstr + " with timeout:" + timeOut);

        HttpRequest request = HttpRequest.post(urlstr)
                .readTimeout(timeOut).connectTimeout(timeOut).send(postDataStr.getBytes("UTF-8"));
        if (!request.ok()) {
            throw new IOException("Error http post :" + urlstr + " response code:" + request.code());
        }
        return request.body("UTF-8");
    }

    /**
     * Joins alternating names and values into form-encoded pairs: ("a","1","b c","2") gives
     * a=1&b+c=2; no arguments give an empty string, and an odd count fails on the missing last
     * value.
     */
    public static String buildQueryString(String... args) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i += 2) {
            if (i != 0) {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(args[i], "UTF-8")).append("=").append(URLEncoder.encode(args[i + 1], "UTF-8"));
        }
        return sb.toString();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = connectivityManager.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo returns null, which is reported as not
        // connected.
        return netinfo != null && netinfo.isConnected();
    }

    /**
     * Returns the whole gzip stream of data, header and trailer included, since the trailer is
     * written on close.
     */
    public static byte[] gzipCompress(byte[] data) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        GZIPOutputStream gzo = new GZIPOutputStream(bo);
        gzo.write(data);
        gzo.close();
        return bo.toByteArray();
    }

    /**
     * Skips the first trunc bytes of compressed before inflating, so trunc must lie between 0 and
     * the array length; output is gathered 1024 bytes at a time until read returns -1.
     */
    private static byte[] gzipDecompress(byte[] compressed, int trunc) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPInputStream gin = new GZIPInputStream(new ByteArrayInputStream(compressed, trunc, compressed.length - trunc));
        byte[] buffer = new byte[1024];
        while (true) {
            int n = gin.read(buffer, 0, 1024);
            if (n < 0) {
                break;
            }
            out.write(buffer, 0, n);
        }
        out.flush();
        out.close();
        gin.close();
        return out.toByteArray();
    }

    /**
     * A bad status does not throw: slot 0 holds 0 on a 200 response or the HTTP code otherwise,
     * slot 1 holds the body only on success, and slot 2 holds an error message only on failure.
     */
    public static Object[] httpGet(String urlstr, int timeOut) {
        Object[] result = new Object[3];
        AppLog.logDebug("start http get:" + urlstr + " with timeout:" + timeOut);
        HttpRequest request = HttpRequest.get(urlstr)
                .readTimeout(timeOut).connectTimeout(timeOut);
        if (request.ok()) {
            result[0] = 0;
            result[1] = request.body("UTF-8");
            result[2] = null;
            AppLog.logDebug("start http get:" + urlstr + " OK");
        } else {
            result[0] = request.code();
            result[1] = null;
            result[2] = "Http Got Exception code:" + request.code();
            AppLog.logDebug("start http get:" + urlstr + " http code:" + request.code());
        }
        return result;
    }

    /**
     * Writes postDataStr as UTF-8 and, on status 200, returns 0 in slot 0 and the open response
     * stream in slot 1 for the caller to read and close, or null there when wantReturn is false;
     * any other status disconnects and throws.
     */
    private static Object[] httpPostRaw(String urlstr, String postDataStr, int timeOut, boolean wantReturn) throws IOException {
        Object[] result = new Object[3];
        URL url = new URL(urlstr);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setReadTimeout(timeOut);
        httpURLConnection.setConnectTimeout(timeOut);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);

        OutputStream os = httpURLConnection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, "UTF-8"));
        writer.write(postDataStr);
        writer.flush();
        writer.close();
        os.close();
        httpURLConnection.connect();
        InputStream responseStream = null;
        // HttpURLConnection.getInputStream throws for error statuses, so with wantReturn set such
        // a response fails here before the status check.
        if (wantReturn) {
            responseStream = httpURLConnection.getInputStream();
        }
        int rc = httpURLConnection.getResponseCode();
        if (rc == HttpURLConnection.HTTP_OK) {
            result[0] = 0;
            result[1] = responseStream;
            result[2] = null;
        } else {
            httpURLConnection.disconnect();
            throw new IOException("Error http post :" + urlstr + " response code:" + httpURLConnection.getResponseCode());
        }
        return result;
    }

    /**
     * Returns WIFI only when the active, connected network is of Wi-Fi type; any other connected
     * type gives OTHER, and no connection gives NO.
     */
    private static NetworkType getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = connectivityManager.getActiveNetworkInfo();
        if (netinfo != null && netinfo.isConnected()) {
            return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI
                    ? NetworkType.WIFI : NetworkType.OTHER;
        }
        return NetworkType.NO;

    }

    /**
     * Returns the response body whatever the status code, unlike httpPost, which checks it.
     */
    public static String httpGetString(String urlstr, int timeOut) {
        AppLog.logDebug("start http get:" + urlstr + " with timeout:" + timeOut);
        return HttpRequest.get(urlstr)
                .readTimeout(timeOut).connectTimeout(timeOut).body("UTF-8");
    }

    private static String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * True only for a 200 response.
     */
    public static boolean isUrlReachable(String urlstr, int timeOut) {
        // the given timeout is ignored, a fixed three seconds is used
        timeOut = 3 * 1000;
        return HttpRequest.get(urlstr)
                .readTimeout(timeOut).connectTimeout(timeOut).ok();
    }

    /**
     * Returns the open response stream in slot 1 for the caller to close; a status other than 200
     * disconnects and throws.
     */
    private static Object[] httpGetStream(String urlstr, int timeOut) throws IOException {
        Object[] result = new Object[3];
        URL url = new URL(urlstr);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setConnectTimeout(timeOut);
        con.setReadTimeout(timeOut);
        con.setRequestMethod("GET");
        con.setChunkedStreamingMode(0);
        con.connect();

        InputStream is = con.getInputStream();

        int rc = con.getResponseCode();
        if (rc == HttpURLConnection.HTTP_OK) {
            result[0] = 0;
            result[1] = is;
            result[2] = null;
        } else {
            con.disconnect();
            throw new IOException("Error http post :" + urlstr + " response code:" + con.getResponseCode());
        }
        return result;
    }

}
