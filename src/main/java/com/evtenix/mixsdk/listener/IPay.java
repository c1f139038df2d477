package com.evtenix.mixsdk.listener;

import com.evtenix.mixsdk.bean.PayParams;

/**
 * A channel's pay plugin.
 */
public interface IPay {
	void pay(PayParams params);
}
