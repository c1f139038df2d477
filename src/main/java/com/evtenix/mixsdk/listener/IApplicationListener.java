package com.evtenix.mixsdk.listener;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application events that ProxyApplication forwards to the class named in its meta-data.
 */
public interface IApplicationListener {
	void onProxyAttachBaseContext(Context base);

	void onProxyConfigurationChanged(Configuration config);

	void onProxyCreate(Application application);
}
