/*
 * Singleton holding the payment plugin registered under "ipay" in PluginManager. ProxySDK.init
 * calls initPlugin; until then pay only logs and returns.
 */
package com.evtenix.mixsdk;

import android.util.Log;

import com.evtenix.mixsdk.bean.PayParams;
import com.evtenix.mixsdk.constant.PluginManager;
import com.evtenix.mixsdk.listener.IPay;

public class ProxyPay {
	private static ProxyPay instance;
	private static Object lock = new Object();
	IPay plugin;

	public static ProxyPay getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ProxyPay();
				}
			}
		}
		return instance;
	}

	public void initPlugin() {
		plugin = (IPay) PluginManager.getInstance().getPlugin("ipay");
		if (plugin == null) {
			Log.e("mixsdk", "初始化支付组件完成,未接入渠道!");
		}
	}

	public void pay(final PayParams payParams) {
		if (plugin == null) {
			Log.e("mixsdk", "未接入渠道!");
			return;
		}
		// The payment itself runs later on the main thread through PayTask.
		ProxySDK.getInstance().runOnMainThread(new PayTask(this, payParams));
	}

}
