/*
 * Runs as a started service whose timer fires every 3500 ms on a background thread; each run
 * advances GameTime, sends a plain broadcast with action BroadcastSender.timeKey and sends a
 * session broadcast with the payload "l". On Android O and later it also creates a silent
 * notification channel and puts itself in the foreground. An intent with action STOP_FOREGROUND
 * removes that notification and stops the service, and onDestroy then cancels the timer.
 */
package com.game.mrr;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.game.mrr.util.AppLog;
import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.GameTime;

import java.util.Timer;
import java.util.TimerTask;

public class TimeService extends Service {
    /**
     * Holds the service itself so the anonymous TimerTask can pass a Context, since inside the
     * task `this` is the task.
     */
    Context context;
    Timer timer;
    TimerTask timerTask;
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is only ever started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        timer = new Timer();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                GameTime.tick();
                Intent intent = new Intent(BroadcastSender.timeKey);
                sendBroadcast(intent);

                BroadcastSender.sendSessionBroadcast(context, "l");

            }
        };
        // Delay 0 makes the first tick run at once, then one every 3500 ms on the Timer's own
        // thread, not the main thread.
        timer.schedule(timerTask, 0, 3500);


        // NotificationChannel and the two-argument Notification.Builder exist only from API 26, so
        // older devices skip the foreground step entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "MRR_SERVICE";
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes any notification this app posted with id 2 before the foreground one is
            // shown.
            notificationManager.cancel(2);

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_NONE);
            Notification.Builder builder = new Notification.Builder(this, channelId)
                    .setContentTitle("Мобильная Русская Рыбалка")
                    .setContentText("Соединение с сервером установлено")
                    .setAutoCancel(true);
            // The channel must be registered before startForeground posts a notification that uses
            // it.
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelId);
            startForeground(1, builder.build());
            AppLog.logInfo(getClass().getSimpleName(), "SET FOREGROUD");

        }



        AppLog.logInfo(getClass().getSimpleName(), "SERVIS ONCREATE");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel stops all later runs; a run already in progress still finishes, and the timer
        // cannot be scheduled again afterwards.
        timer.cancel();
        timer=null;

        AppLog.logInfo(getClass().getSimpleName(), "SERVIS DESTROY");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        String action = intent.getAction();
        if(action!=null && action.equals("STOP_FOREGROUND")){
            stopForeground(true);
            // stopSelf leads to onDestroy, which cancels the timer.
            stopSelf();
        }

        AppLog.logInfo(getClass().getSimpleName(), "SERVIS START");
        // START_NOT_STICKY keeps the system from recreating the service after it kills it.
        return Service.START_NOT_STICKY;

    }


}
