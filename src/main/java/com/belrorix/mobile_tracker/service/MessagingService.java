/*
 * Handles Firebase Cloud Messaging callbacks. A new push token is saved to the Firebase shared
 * preferences and a local broadcast announces it. Each data message is saved to the database with
 * the current time, shown as a system notification, and announced by another local broadcast. Both
 * broadcasts stay inside the app.
 */
package com.belrorix.mobile_tracker.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrorix.mobile_tracker.app.Config;
import com.belrorix.mobile_tracker.app.Logs;
import com.belrorix.mobile_tracker.c.LogEntry;
import com.belrorix.mobile_tracker.util.DatabaseHelper;
import com.belrorix.mobile_tracker.util.NotificationUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @see MessagingService
 * <p/>
 * Receives the push token and the push messages from Firebase Cloud Messaging
 */
public class MessagingService extends FirebaseMessagingService {

    public static final String TAG = "MessagingService";

    /**
     * Store the new token where AppUtils.getFirebaseRegId reads it and tell the app
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logs.d(TAG, "New token: " + token);

        // Stored under the same preference file and key that AppUtils.getFirebaseRegId reads.
        // commit writes synchronously, so the token is saved before the broadcast goes out.
        getSharedPreferences(Config.FIREBASE_SHARED_PREF, Context.MODE_PRIVATE).edit().putString(Config.SHARED_PREF_REG_ID, token).commit();

        // Screens listening for REGISTRATION_COMPLETE can read the saved token once they receive
        // this broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Config.REGISTRATION_COMPLETE));
    }

    /**
     * Store the message as a notification, show it in the tray and tell the app
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only the data payload is read. If the "title" or "message" key is missing, the value is
        // null and is stored and shown as null.
        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("message");
        // The receive time on this device is used. Locale.US keeps the digits ASCII, as in
        // "2020-01-31 14:05:09".
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());

        // The message is saved before it is shown, so it is already stored when a screen reacts to
        // the broadcast below.
        DatabaseHelper.getInstance(this).addNotification(new LogEntry(title, message, timestamp));

        new NotificationUtils(getApplicationContext()).showNotificationMessage(title, message);

        // Only the message text is sent in the broadcast. The title and timestamp can be read from
        // the database.
        Intent intent = new Intent(Config.PUSH_NOTIFICATION);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
