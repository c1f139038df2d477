package com.elvorix.u3dplugins;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Base of the game's plug-ins: PluginMiddleware creates each one named in platform.json and hands
 * it every activity callback and game event. Each hook does nothing unless a plug-in overrides it.
 */
public abstract class PluginBase {

    protected PluginMiddleware middleware;

    public void initialize(PluginMiddleware middleware) {
        this.middleware = middleware;
    }

    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityRestart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }

    public void onActivityNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration config) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * A game event, as JSON text, that Unity emitted through SDKMiddleware.emitGameEvent.
     */
    public void onPlayerEvent(String event) {
    }
}
