/*
 * Wraps a JamLaunchActivity and forwards variadic arguments to its onLaunchFinished; the
 * no-argument constructor leaves the activity null.
 */
package com.elvorix.common;

public class ActivityMessenger {
    JamLaunchActivity activity;

    public ActivityMessenger() {
    }

    ActivityMessenger(JamLaunchActivity activity) {
        this.activity = activity;
    }
    public void sendToActivity(int requestCode, Object... args){
        this.activity.onLaunchFinished(0, args);
    }
}
