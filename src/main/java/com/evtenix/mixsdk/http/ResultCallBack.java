package com.evtenix.mixsdk.http;

/**
 * Receives a server reply on the main thread.
 */
public interface ResultCallBack {
	/**
	 * @param code the server's code, or -1 when the request failed
	 * @param msg the server's "msg", or the error text on failure
	 * @param data the "data" field as a string, or null
	 * @param body the whole reply text, or null on failure
	 */
	void callBack(int code, String msg, String data, String body) throws Exception;
}
