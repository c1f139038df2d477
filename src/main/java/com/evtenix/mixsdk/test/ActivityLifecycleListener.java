/*
 * Receives activity lifecycle events that ProxySDK forwards once ChannelSdk.initChannel registers
 * this listener, and only onCreate acts on them. On create it marks the ChannelSdk as initialized,
 * which TestUser.login checks before showing its dialog. It then reports code 100, which
 * MixSDKInstance's callback treats as init success.
 */
package com.evtenix.mixsdk.test;

import android.app.Activity;
import android.content.Intent;

import com.evtenix.mixsdk.ProxySDK;
import com.evtenix.mixsdk.listener.IActivityListener;

final class ActivityLifecycleListener implements IActivityListener {
    final ChannelSdk sdk;

    ActivityLifecycleListener(ChannelSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void onActivityResult(Activity activity, int requestCode, int resultCode,
            Intent data) {
    }

    @Override
    public final void onBackPressed(Activity activity) {
    }

    @Override
    public final void onCreate(Activity activity) {
        // Set before the callback so that anything reacting to code 100 already sees the SDK as
        // initialized.
        this.sdk.isInited = true;
        ProxySDK.getInstance().onCallBack(100, null);
    }

    @Override
    public final void onDestroy(Activity activity) {
    }

    @Override
    public final void onNewIntent(Intent intent) {
    }

    @Override
    public final void onPause(Activity activity) {
    }

    @Override
    public final void onRequestPermissionsResult(Activity activity, int requestCode,
            String[] permissions, int[] grantResults) {
    }

    @Override
    public final void onRestart(Activity activity) {
    }

    @Override
    public final void onResume(Activity activity) {
    }

    @Override
    public final void onStart(Activity activity) {
    }

    @Override
    public final void onStop(Activity activity) {
    }
}
