package com.elvorix.common;

public class ActivityMessenger {
    JamLaunchActivity iActivity;

    public ActivityMessenger() {
    }

    ActivityMessenger(JamLaunchActivity activity) {
        this.iActivity = activity;
    }
    public void sendToActivity(int requestCode, Object... args){
        JamLaunchActivity.access$2900(this.iActivity, 0, args);
    }
}
