/*
 * Negative button of the exit dialog in TestUser; it reports code 112, which MixSDKInstance only
 * logs, so the game keeps running.
 */
package com.evtenix.mixsdk.test;

import android.content.DialogInterface;

import com.evtenix.mixsdk.ProxySDK;

final class ExitCancelListener implements DialogInterface.OnClickListener {
    final ChannelSdk sdk;

    ExitCancelListener(ChannelSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ProxySDK.getInstance().onCallBack(112, "退出取消");
    }
}
