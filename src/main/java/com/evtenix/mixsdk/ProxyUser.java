/*
 * Keeps one shared ProxyUser, created on first use. initPlugin asks PluginManager to build the
 * object named by the "iuser" key. Each user call is then passed to that object. Any call made
 * before initPlugin takes the same path as a missing plugin.
 */
package com.evtenix.mixsdk;

import android.util.Log;

import com.evtenix.mixsdk.bean.User;
import com.evtenix.mixsdk.bean.UserExtraData;
import com.evtenix.mixsdk.constant.PluginManager;
import com.evtenix.mixsdk.listener.IUser;

/**
 * Forwards the user calls (login, logout, exit, ...) to the channel's "iuser" plugin. Every call
 * does nothing, or returns false/null, when no plugin is installed.
 */
public class ProxyUser {
	private static ProxyUser instance;
	private static Object lock = new Object();
	IUser plugin;

	/**
	 * The user features a channel may support, matched by name in isSupportMethord.
	 */
	public enum Method {
		login, logout, switchLogin, exit, submitExtraData, realNameRegister
	}

	/**
	 * The outer null test skips the lock once the instance exists. The inner test stops two racing
	 * threads from each creating one.
	 */
	public static ProxyUser getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ProxyUser();
				}
			}
		}
		return instance;
	}

	/**
	 * Each call builds a fresh plugin and runs initSDK on it, so calling it again replaces the
	 * previous plugin.
	 */
	public void initPlugin() {
		plugin = (IUser) PluginManager.getInstance().getPlugin("iuser");
		if (plugin != null) {
			plugin.initSDK();
		} else {
			Log.e("mixsdk", "初始化用户组件完成,未接入渠道!");
		}
	}

	public void login() {
		if (plugin != null) {
			plugin.login();
		}
	}

	public void logout() {
		if (plugin != null) {
			plugin.logout();
		}
	}

	public void exit() {
		if (plugin != null) {
			plugin.exit();
		}
	}

	public void switchLogin() {
		if (plugin != null) {
			plugin.switchLogin();
		}
	}

	public void submitExtraData(UserExtraData data) {
		if (plugin != null) {
			plugin.submitExtraData(data);
		}
	}

	public void realNameRegister() {
		if (plugin != null) {
			plugin.realNameRegister();
		}
	}

	/**
	 * With no plugin, every Method reads as unsupported.
	 */
	public boolean isSupportMethord(Method method) {
		if (plugin == null) {
			return false;
		}
		return plugin.isSupportMethord(method);
	}

	/**
	 * A null result does not tell a missing plugin apart from a null returned by the plugin.
	 */
	public User getUser() {
		if (plugin == null) {
			return null;
		}
		return plugin.getUser();
	}

	public boolean isInited() {
		if (plugin == null) {
			return false;
		}
		return plugin.isInited();
	}

	public boolean isLogined() {
		if (plugin == null) {
			return false;
		}
		return plugin.isLogined();
	}
}
