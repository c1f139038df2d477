/*
 * IPay implementation that forwards each payment to the ChannelSdk singleton's createOrder, using
 * the activity supplied at construction.
 */
package com.evtenix.mixsdk.test;

import android.app.Activity;

import com.evtenix.mixsdk.bean.PayParams;
import com.evtenix.mixsdk.listener.IPay;

public class TestPay implements IPay {

    private Activity activity;

    public TestPay(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void pay(PayParams params) {
        ChannelSdk.getInstance().createOrder(activity, params);
    }

}
