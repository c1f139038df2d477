/*
 * Sends one HTTP POST off the main thread and reports code, body and error text to an HttpCallback
 * on the main thread. The body is fixed in the constructor. Two or more strings are joined into a
 * query string by NetUtils.buildQueryString, and a single string is sent as given.
 */
package com.elvorix.net;

import android.os.AsyncTask;

import com.elvorix.common.NetUtils;

import java.io.UnsupportedEncodingException;

public final class HttpPostTask extends AsyncTask<Object, Object, Object[]> {

    private String url;
    private String body;
    private HttpCallback callback;
    private int timeout = 10000;
    private boolean flag;

    private HttpPostTask(String url, HttpCallback callback, String... keyValues) {

        this.url = url;
        this.callback = callback;
        // With no arguments, reading keyValues[0] throws ArrayIndexOutOfBoundsException; if
        // encoding fails, body stays null.
        if (keyValues.length > 1) {
            try {
                body = NetUtils.buildQueryString(keyValues);
            } catch (UnsupportedEncodingException e) {
                AppLog.logException(e);
            }
        } else {
            body = keyValues[0];
        }
    }

    @Override
    protected final Object[] doInBackground(Object[] params) {
        return post();
    }

    @Override
    protected final void onPostExecute(Object[] someResult) {
        if (callback != null) {
            callback.onResult((Integer) someResult[0], (String) someResult[1], (String) someResult[2]);
        }
    }

    private void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    private void setFlag(boolean flag) {
    }

    private void notifyResult(Object[] result) {
        if (callback != null) {
            callback.onResult((Integer) result[0], (String) result[1], (String) result[2]);
        }
    }

    /**
     * Success gives {0, body, null}. Any exception, including the IOException httpPost throws for
     * a non-OK status, gives {-1, null, exception text}.
     */
    private Object[] post() {
        Object[] results = new Object[3];
        try {
            results[1] = HttpUtils.httpPost(url, body, timeout);
            results[0] = 0;
            results[2] = null;
        } catch (Exception e) {
            e.printStackTrace();
            results[0] = -1;
            results[1] = null;
            results[2] = e.toString();
        }
        return results;
    }
}
