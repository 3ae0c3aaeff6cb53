/*
 * Prepares notification support for the app. It stores the system notification manager and a
 * notification builder in static fields that callers share. Each call replaces them.
 */
package com.rs.account.ben.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import com.rs.account.ben.R;

import androidx.core.app.NotificationCompat;

public class RRFrontNotify {

    public static NotificationManager notificationManager;
    public static Notification notification;
    public static RemoteViews remoteViews;
    public static NotificationCompat.Builder builder;

    public static void showNotification(Application application) {

        notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android 8.0 a notification must belong to a channel, so a low-importance channel
        // "Notifa" is created first. It is named after the app, and the builder is bound to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("Notifa", application.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(application,"Notifa");
        } else {
            // Older versions have no channels, so the builder is created without a channel id.
            builder = new NotificationCompat.Builder(application);
        }
    }
}
