/*
 * Turns each incoming Firebase message that has a notification part into a local notification,
 * passing its title, body and the fixed value 1 to Notifications.showNotification. Messages
 * without that part are ignored, and any exception while showing is caught and logged.
 */
package com.game.mrr;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FireBaseNotificaton extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remotemessage) {
        RemoteMessage.Notification notification = remotemessage.getNotification();
        if (notification != null) {
            Log.e("FirebaseMsgService", "Data Payload: " + remotemessage.getData().toString());
            try {

                Notifications.showNotification(
						getApplicationContext(),
						notification.getTitle(),
						notification.getBody(),
						1
				);

            } catch (Exception e) {
                Log.e("FirebaseMsgService", "Exception: " + e.getMessage());
            }
        }
    }
}
