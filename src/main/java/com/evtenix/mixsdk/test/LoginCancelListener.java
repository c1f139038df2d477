/*
 * Negative button of the login dialog; it reports code 104, which MixSDKInstance handles the same
 * way as a failed login.
 */
package com.evtenix.mixsdk.test;

import android.content.DialogInterface;

import com.evtenix.mixsdk.ProxySDK;

final class LoginCancelListener implements DialogInterface.OnClickListener {
    final ChannelSdk sdk;

    LoginCancelListener(ChannelSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ProxySDK.getInstance().onCallBack(104, "取消登录");
    }
}
