/*
 * Builds and posts a single game notification with large and small icons, expandable body text and
 * a count. Every call posts under the same tag and id, so a new notification replaces the previous
 * one instead of stacking.
 */
package com.game.mrr;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class Notifications {

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void postNotification(Context ctx, Notification notification) {
        NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        String tag = "GameMessage";
        int id = 0;
        // The fixed tag GameMessage and id 0 make each post replace the last one.
        mgr.notify(tag, id, notification);
    }

    public static void showNotification(Context context, String title, String body, int number) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.notification_icon_large);
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setLargeIcon(icon);
        builder.setContentTitle(title);
        builder.setContentText(body);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        // BigTextStyle shows the full body when the notification is expanded; the content text
        // shows it collapsed.
        style.bigText(body);
        builder.setStyle(style);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setTicker("Ticker");
        builder.setNumber(number);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        postNotification(context, notification);
    }
}
