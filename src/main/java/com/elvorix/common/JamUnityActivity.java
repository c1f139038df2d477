/*
 * Extends Unity's player activity so that the channel SDK and the plug-in middleware see each
 * lifecycle, intent, result, permission, configuration and key event, the SDK first and then the
 * plug-ins. onCreate runs in a fixed order: Unity's own setup, AppUtils, both middlewares'
 * initialize, the splash laid over the game, then both middlewares' onCreate. On the way up, super
 * runs before the middlewares. On pause, stop, destroy and back it runs after them, so they still
 * see the activity while it is active.
 */
package com.elvorix.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elvorix.res.ResourceHelper;
import com.elvorix.u3dplugins.AppUtils;
import com.elvorix.u3dplugins.PluginMiddleware;
import com.elvorix.u3dplugins.SDKMiddleware;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game screen: Unity's activity with the channel SDK and the plug-ins attached, each getting
 * every lifecycle callback. A splash covers the game until Unity calls AppUtils.HideSplash.
 */
public class JamUnityActivity extends UnityPlayerActivity {
    /**
     * Full-screen view laid over Unity's content; set to null once removed, so later hideSplash
     * calls do nothing.
     */
    private View splashView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.init(this);
        SDKMiddleware.getInstance().initialize(this);
        PluginMiddleware.getInstance().initialize(this);

        splashView = new ResourceHelper(getResources(), getClassLoader(), getPackageName()).inflateLayout(this, "sdk_splash");
        // addContentView places the splash on top of the view Unity set up in super.onCreate.
        addContentView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        SDKMiddleware.getInstance().onCreate();
        PluginMiddleware.getInstance().onCreate();
    }

    /**
     * Removes the splash; Unity may call this from its own thread.
     */
    public void hideSplash() {
        // Views may only be changed on the UI thread, so the removal is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The parent is checked as well, since the view may already have been detached.
                if (splashView != null && splashView.getParent() != null) {
                    ((ViewGroup) splashView.getParent()).removeView(splashView);
                }
                splashView = null;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKMiddleware.getInstance().onStart();
        PluginMiddleware.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKMiddleware.getInstance().onRestart();
        PluginMiddleware.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKMiddleware.getInstance().onResume();
        PluginMiddleware.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        // The middlewares pause before Unity does, the reverse of the order used in onResume.
        SDKMiddleware.getInstance().onPause();
        PluginMiddleware.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        SDKMiddleware.getInstance().onStop();
        PluginMiddleware.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Both middlewares are released before Unity's own teardown, while the activity is still
        // valid.
        SDKMiddleware.getInstance().onDestroy();
        PluginMiddleware.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKMiddleware.getInstance().onNewIntent(intent);
        PluginMiddleware.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKMiddleware.getInstance().onActivityResult(requestCode, resultCode, data);
        PluginMiddleware.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKMiddleware.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        PluginMiddleware.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKMiddleware.getInstance().onConfigurationChanged(newConfig);
        // The plug-in side receives the same event under its own method name.
        PluginMiddleware.getInstance().onActivityConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        SDKMiddleware.getInstance().onBackPressed();
        PluginMiddleware.getInstance().onActivityBackPressed();
        // Both middlewares are told first; super then does the default back handling whatever they
        // did.
        super.onBackPressed();
    }

    /**
     * A key the SDK or a plug-in takes (the SDK's exit dialog on back) goes no further.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both are asked even when the SDK already took the key, so each of them sees every key
        // press.
        boolean sdkTook = SDKMiddleware.getInstance().onKeyDown(keyCode, event);
        boolean pluginTook = PluginMiddleware.getInstance().onKeyDown(keyCode, event);
        // Unity's handler runs only if neither took the key; e.g. when the SDK takes back, this
        // returns true without reaching super.
        return sdkTook || pluginTook || super.onKeyDown(keyCode, event);
    }
}
