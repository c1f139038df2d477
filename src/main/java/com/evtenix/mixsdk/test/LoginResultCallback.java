/*
 * Handles the reply to the username login request. On code 0 it parses data as JSON and builds a
 * new User on the ChannelSdk whose open id, user name and user id are all the returned openid. It
 * adds the token and channel id and reports the User with code 102. Any other code reports the
 * server message with code 105.
 */
package com.evtenix.mixsdk.test;

import android.util.Log;

import com.evtenix.mixsdk.ProxySDK;
import com.evtenix.mixsdk.bean.User;
import com.evtenix.mixsdk.http.ResultCallBack;

import org.json.JSONObject;

final class LoginResultCallback implements ResultCallBack {

    final ChannelSdk sdk;
    final String channelId;

    LoginResultCallback(ChannelSdk sdk, String channelId) {
        this.sdk = sdk;
        this.channelId = channelId;
    }

    @Override
    public final void callBack(int code, String message, String data, String jsonBean) throws Exception {

        Log.e("tag", "code==" + code);
        Log.e("content", "data==" + data);
        if (code == 0) {
            sdk.isLogined = true;
            JSONObject jsonObject = new JSONObject(data);

            sdk.gameUser = new User();
            String openId = jsonObject.getString("openid");
            sdk.gameUser.setOpen_id(openId);
            String token = jsonObject.getString("token");
            sdk.gameUser.setToken(token);
            sdk.gameUser.setUserName(openId);
            sdk.gameUser.setUserId(openId);
            sdk.gameUser.setChannelId(channelId);
            ProxySDK.getInstance().onCallBack(102, sdk.gameUser);

        } else {
            ProxySDK.getInstance().onCallBack(105, message);
        }
    }

}
