package com.elvorix.common;

public class ActivityMessenger {
    JamLaunchActivity iActivity;

    public ActivityMessenger() {
    }

    ActivityMessenger(JamLaunchActivity activity) {
        this.iActivity = activity;
    }
    public void sendToActivity(int requestCode, Object... args){
        this.iActivity.onLaunchFinished(0, args);
    }
}
