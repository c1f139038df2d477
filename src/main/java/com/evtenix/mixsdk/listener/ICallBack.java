package com.evtenix.mixsdk.listener;

/**
 * Receives the SDK's result codes (init, login, logout, exit, pay) and their message.
 */
public interface ICallBack {
	void onCallBack(int code, Object msg);
}
