package com.elvorix.net;

/**
 * Result of an HTTP task, on the UI thread: code 0 with the body, or the HTTP code (-1 for an
 * exception) with the error text.
 */
public interface HttpCallback {
    void onResult(int code, String result, String error);
}
