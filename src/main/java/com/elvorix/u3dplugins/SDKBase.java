/*
 * Base class for a channel SDK adapter that SDKMiddleware builds by reflection and then drives.
 * The abstract operations run on the main thread from the middleware's handler, and they report
 * outcomes through SDKMiddleware's static on* methods, which route them to Unity. Lifecycle hooks
 * do nothing by default, the back key brings up an exit confirmation, and the anti-addiction
 * queries return a fixed adult, real-name answer.
 */
package com.elvorix.u3dplugins;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

public abstract class SDKBase {

    protected SDKMiddleware middleware;

    /**
     * SDKMiddleware looks up a public constructor that takes exactly an SDKMiddleware, so each
     * subclass must declare one with that signature.
     */
    public SDKBase(SDKMiddleware middleware) {
        this.middleware = middleware;
    }

    public abstract void changeAccount(String extension);

    public abstract void didExit(String extension);

    public abstract void emitGameEvent(String jsonText);

    public abstract void exit(String extension);

    public abstract String getChannelInfo();

    public abstract int getLoginType();

    public abstract int getPayType();

    public abstract void init(String json);

    public abstract void login(String extension);

    public abstract void logout(String extension);

    public abstract void pay(String paramObjJson);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    /**
     * On the back key, shows a confirmation dialog whose positive button finishes the host
     * activity and whose negative button only closes it. Every key, back included, returns false,
     * so this method never reports the key as consumed. middleware.currentActivity() must be
     * non-null.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                new AlertDialog.Builder(middleware.currentActivity()).setTitle("注意").setMessage("确定要退出吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        middleware.currentActivity().finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                break;
        }
        return false;
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * param must be non-null; when it contains /showDeviceID anywhere, shows the device ID in a
     * system alert along with a callback that copies the ID to the clipboard.
     */
    public void processAppPullOnCreate(String param) {
        if (param.contains("/showDeviceID")) {
            final String uuid = AppUtils.getDeviceID();
            AppUtils.showSystemAlertInternal("DeviceID", uuid, "OK", null, "Copy", new AppUtils.VoidCallback() {
                @Override
                public void invoke() {
                    AppUtils.setClipboardText(uuid);
                }
            });
        }
    }

    /**
     * Default answer: age 18, real-name flag 1, other fields left at 0 and null, so the JSON sent
     * to Unity's OnAntiResult has no extension key.
     */
    public void queryAntiAddiction(String extension) {
        SodaAntiParams params = new SodaAntiParams();
        params.setAge(18);
        params.setIsRealName(1);
        if (middleware != null) {
            SDKMiddleware.onAntiInfo(params);
        }
    }

    /**
     * Reports through the same anti-addiction result as queryAntiAddiction, so Unity receives
     * OnAntiResult rather than OnRealNameResult.
     */
    public void realNameRegister(String extension) {
        SodaAntiParams params = new SodaAntiParams();
        params.setAge(18);
        params.setIsRealName(1);
        if (middleware != null) {
            SDKMiddleware.onAntiInfo(params);
        }
    }
}
