package com.evtenix.mixsdk.listener;

import com.evtenix.mixsdk.ProxyUser;
import com.evtenix.mixsdk.bean.User;
import com.evtenix.mixsdk.bean.UserExtraData;

/**
 * A channel's user plugin.
 */
public interface IUser {
	void initSDK();

	void login();

	void logout();

	void switchLogin();

	void exit();

	void submitExtraData(UserExtraData data);

	void realNameRegister();

	/**
	 * Whether the channel implements the given feature.
	 */
	boolean isSupportMethord(ProxyUser.Method name);

	User getUser();

	boolean isInited();

	boolean isLogined();
}
