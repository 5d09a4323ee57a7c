/*
 * Broadcast receiver that the daily alarm from MessageHelper.scheduleDailyNotification targets.
 * Each time it fires, it builds a notification with the app's name and text, and the notification
 * opens MenuActivity when tapped.
 */
package com.lanrovex.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanrovex.MenuActivity;
import com.xihan.chotoder_chora.R;

/**
 * Posts the daily local notification when its alarm fires; tapping it opens the menu.
 */
public class DailyNotificationReceiver extends BroadcastReceiver {
    /**
     * Id of the notification channel, which is needed from Android O onwards.
     */
    private static final String CHANNEL = "daily";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing, so this is safe to run on
            // every alarm.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // The flags make a new PendingIntent for the same intent update the existing one, and keep
        // it from being changed by the app that receives it.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MenuActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The id is fixed, so each day's notification replaces the previous one instead of
        // stacking up. Auto-cancel removes the notification once it is tapped.
        manager.notify(1, builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
