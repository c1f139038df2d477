/*
 * Runs one HTTP GET off the main thread through HttpUtils.httpGetResult and hands the result to an
 * HttpCallback on the main thread. The result is a three-element array of status code, body and
 * error text.
 */
package com.elvorix.net;

import android.os.AsyncTask;

public final class HttpGetTask extends AsyncTask<Object, Object, Object[]> {
    private String url;
    private HttpCallback callback;
    private int timeout = 10000;

    public HttpGetTask(String url, HttpCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected final Object[] doInBackground(Object[] params) {
        return fetch();
    }

    @Override
    protected final void onPostExecute(Object[] someResult) {
        // With a null callback the result is dropped.
        if (callback != null) {
            callback.onResult((Integer) someResult[0], (String) someResult[1], (String) someResult[2]);
        }
    }

    private void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    private void notifyResult(Object[] result) {
        if (callback != null) {
            callback.onResult((Integer) result[0], (String) result[1], (String) result[2]);
        }
    }

    /**
     * Exceptions are turned into the same array shape: code -1, no body, and the exception text as
     * the error.
     */
    private Object[] fetch() {
        try {
            return HttpUtils.httpGetResult(url, timeout);
        } catch (Exception e) {
            AppLog.logException(e);
            return new Object[]{-1, null, e.toString()};
        }
    }
}
