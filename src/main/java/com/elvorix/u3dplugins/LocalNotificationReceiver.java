/*
 * Builds and posts a notification from the extras of the broadcast it receives: "title" and "hint"
 * become its title and text.
 */
package com.elvorix.u3dplugins;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the notification that AppUtils.setLocalNotifition scheduled, when its alarm goes off.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The icon is the drawable named app_icon, found by name at run time; the id extra,
        // default 0, is the notification id, so a later one with the same id replaces it.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName()))
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("hint"))
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(intent.getIntExtra("id", 0), notification);
    }
}
