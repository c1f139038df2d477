/*
 * Application subclass that forwards its lifecycle to an optional delegate named in manifest
 * meta-data and exposes the SDK config. attachBaseContext builds the delegate by reflection, then
 * hands it attach, configuration-change and create events. onCreate publishes the running instance
 * through getInstance and starts PluginManager.
 */
package com.evtenix.mixsdk;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.rhsdk.RhApplication;
import com.evtenix.mixsdk.bean.SDKConfigData;
import com.evtenix.mixsdk.constant.MixUtil;
import com.evtenix.mixsdk.constant.PluginManager;
import com.evtenix.mixsdk.listener.IApplicationListener;

import java.util.Map;

public class ProxyApplication extends RhApplication {
	
	private static final String PROXY_NAME = "YX_APPLICATION_PROXY_NAME";
	private IApplicationListener listener;
	
	private static ProxyApplication sInstance;
	private static Object lock = new Object();

	/**
	 * Before onCreate has run, this constructs a fresh ProxyApplication that the system did not
	 * create and that has no base context.
	 */
	public static ProxyApplication getInstance() {
		if (sInstance == null) {
			synchronized (lock) {
				if (sInstance == null) {
					sInstance = new ProxyApplication();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * Returns null when the meta-data is absent or empty, or when the class cannot be loaded or
	 * instantiated; errors are only printed. The named class needs a public no-argument
	 * constructor and must implement IApplicationListener.
	 */
	private IApplicationListener initProxyApplication() {
		String proxyName = MixUtil.getMetaData(this, PROXY_NAME);
		IApplicationListener proxy = null;
		if (proxyName != null && !MixUtil.isNullOrEmpty(proxyName)) {
			try {
				proxy = (IApplicationListener) Class.forName(proxyName)
						.newInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return proxy;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after super.attachBaseContext so this has a base context when the meta-data is
		// read.
		listener = initProxyApplication();
		if (listener != null) {
			listener.onProxyAttachBaseContext(base);
		}
	}
	
	/**
	 * Builds a new SDKConfigData on each call, or returns null when no config map is found.
	 */
	public SDKConfigData getSDKConfigData() {
		SDKConfigData data = null;
		Map<String, String> maps = MixUtil.getSDKConfigData(this);
		if (maps != null) {
			data = new SDKConfigData(maps);
		}else {
			Log.e("tag", "config.properties文件缺失");
		}
		return data;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (listener != null) {
			listener.onProxyConfigurationChanged(newConfig);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before PluginManager init and the delegate's onProxyCreate, so both can already
		// use getInstance.
		sInstance = this;
		PluginManager.getInstance().init(this);
		if(listener != null){
			listener.onProxyCreate(this);
		}
	}
}
