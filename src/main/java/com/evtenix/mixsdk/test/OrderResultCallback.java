/*
 * Handles the reply to ChannelSdk.createOrder. It hides the loading indicator first in every case,
 * because createOrder showed it before sending. With code 0 it reads orderSn from the JSON data
 * and logs it. A nonzero code, or data that lacks orderSn or is not valid JSON, reports code 121.
 */
package com.evtenix.mixsdk.test;

import android.util.Log;

import com.evtenix.mixsdk.ProxySDK;
import com.evtenix.mixsdk.http.ResultCallBack;

import org.json.JSONObject;

final class OrderResultCallback implements ResultCallBack {
    final ChannelSdk sdk;

    OrderResultCallback(ChannelSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void callBack(int code, String message, String data, String jsonBean) throws Exception {
        this.sdk.hideLoading();
        if (code == 0) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                // 获取返回的CP订单号
                String orderId = jsonObject.getString("orderSn");
                Log.e("tag", "orderId=" + orderId);
                Log.e("tag", "content=" + jsonBean);
            } catch (Exception e) {
                ProxySDK.getInstance().onCallBack(121, null);
            }
        } else {
            ProxySDK.getInstance().onCallBack(121, message);
        }
    }
}
