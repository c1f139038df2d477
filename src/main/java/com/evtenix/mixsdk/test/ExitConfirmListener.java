/*
 * Positive button of the exit dialog; it clears the login flag and then reports code 111, on which
 * MixSDKInstance ends the process.
 */
package com.evtenix.mixsdk.test;

import android.content.DialogInterface;

import com.evtenix.mixsdk.ProxySDK;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final ChannelSdk sdk;

    ExitConfirmListener(ChannelSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        sdk.isLogined = false;
        ProxySDK.getInstance().onCallBack(111, "退出游戏");
    }
}
