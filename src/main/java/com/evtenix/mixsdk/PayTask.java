package com.evtenix.mixsdk;

import com.evtenix.mixsdk.bean.PayParams;

/**
 * Hands one payment to the pay plugin; ProxyPay posts it to the main thread.
 */
final class PayTask implements Runnable {
	final ProxyPay proxyPay;
	final PayParams params;

	PayTask(ProxyPay proxyPay, PayParams params) {
		this.proxyPay = proxyPay;
		this.params = params;
	}

	@Override
	public void run() {
		proxyPay.plugin.pay(params);
	}
}
