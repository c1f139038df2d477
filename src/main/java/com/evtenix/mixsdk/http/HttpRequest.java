/*
 * Each call starts its own thread, posts params as a form with the kevinsawicki HttpRequest
 * library, reads code, msg and data from the JSON reply, and passes the result to deliver, which
 * posts it to the main looper.
 */
package com.evtenix.mixsdk.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

/**
 * Form POSTs to the SDK server. The request runs on a new thread; the reply {code, msg, data} is
 * handed to the callback on the main thread. A failed request reaches the callback with code -1.
 */
public class HttpRequest {
	private static final String TAG = "mixsdk";
	/**
	 * In milliseconds, applied to connecting and to each read separately.
	 */
	private static final int TIMEOUT = 10000;

	public static void request(String url, Map<String, String> params, ResultCallBack cb) {
		post(url, params, cb);
	}

	public static void post(final String url, final Map<String, String> params,
			final ResultCallBack cb) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				String msg;
				String data = null;
				String body = null;
				try {
					com.github.kevinsawicki.http.HttpRequest req =
							com.github.kevinsawicki.http.HttpRequest.post(url)
									.connectTimeout(TIMEOUT).readTimeout(TIMEOUT).form(params);
					String text = req.body("UTF-8");
					int status = req.code();
					// The body is read before the status is checked; any status outside 200 to 299
					// becomes code -1 with message "HTTP <status>", e.g. "HTTP 503".
					if (status < 200 || status >= 300) {
						throw new Exception("HTTP " + status);
					}
					JSONObject json = new JSONObject(text);
					// A reply without an int "code" throws here and also ends as code -1.
					code = json.getInt("code");
					msg = json.optString("msg", null);
					Object value = json.opt("data");
					// Missing or JSON null data gives null; an object or array becomes its JSON
					// text, e.g. {"a":1}.
					if (value != null && value != JSONObject.NULL) {
						data = value.toString();
					}
					body = text;
				} catch (Exception e) {
					Log.e(TAG, "request failed: " + url, e);
					code = -1;
					msg = e.getMessage() != null ? e.getMessage() : e.toString();
					data = null;
					body = null;
				}
				deliver(cb, code, msg, data, body);
			}
		}).start();
	}

	private static void deliver(final ResultCallBack cb, final int code, final String msg,
			final String data, final String body) {
		if (cb == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// ResultCallBack may throw; the exception is logged so it does not escape the
				// posted runnable.
				try {
					cb.callBack(code, msg, data, body);
				} catch (Exception e) {
					Log.e(TAG, "callback failed", e);
				}
			}
		});
	}
}
