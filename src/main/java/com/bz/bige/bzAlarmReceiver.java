/*
 * Builds the notification from the alarm intent's extras (icon, title, msg) and posts it. push_id
 * serves both as the notification id and as the PendingIntent request code.
 */
package com.bz.bige;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm of bzOesRoot.scheduleNotificationWithItem and posts its notification under
 * push_id; tapping it opens the activity named by class_name.
 */
public class bzAlarmReceiver extends BroadcastReceiver {
    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        // Defaults to 0 when absent; because it is the notify id, alarms that share a push_id
        // replace each other's notification.
        int pushId = intent.getIntExtra("push_id", 0);
        Intent open = new Intent().setClassName(context, intent.getStringExtra("class_name"));
        // NEW_TASK is needed because the activity is started from a receiver's context rather than
        // from an activity; SINGLE_TOP reuses the activity if it is already on top.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, pushId, open, 0);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(intent.getIntExtra("icon", 0))
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("msg"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(pushId, notification);
    }
}
