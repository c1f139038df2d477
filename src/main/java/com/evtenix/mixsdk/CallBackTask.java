package com.evtenix.mixsdk;

/**
 * Delivers one result code to the game's callback; ProxySDK posts it to the main thread.
 */
final class CallBackTask implements Runnable {
	final ProxySDK sdk;
	final int status;
	final Object message;

	CallBackTask(ProxySDK sdk, int status, Object message) {
		this.sdk = sdk;
		this.status = status;
		this.message = message;
	}

	@Override
	public void run() {
		sdk.callBack.onCallBack(status, message);
	}
}
