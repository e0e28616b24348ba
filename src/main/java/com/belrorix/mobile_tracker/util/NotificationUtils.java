/*
 * Posts a push message as a single tray notification that opens NotificationsActivity when tapped,
 * and removes the app's notifications on request. Each call builds the channel, the tap intent and
 * the optional ringtone from the default shared preferences before posting.
 */
package com.belrorix.mobile_tracker.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.belrorix.mobile_tracker.R;
import com.belrorix.mobile_tracker.activity.NotificationsActivity;
import com.belrorix.mobile_tracker.app.Config;

/**
 * Shows push messages in the notification tray and clears them
 */
public class NotificationUtils {

    private final Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    /**
     * Show a push message; a tap opens the notifications screen, the sound is the ringtone chosen in Settings
     */
    public void showNotificationMessage(String title, String message) {

        // On Android 8 and later a notification is posted only if its channel exists, so the
        // channel is registered first. Registering an existing channel id again adds no second
        // channel.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(Config.APP_NOTIFICATION,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(context, NotificationsActivity.class);
        // NEW_TASK lets this start from a non-Activity context such as a service; CLEAR_TOP
        // returns to an existing NotificationsActivity by closing the screens above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with UPDATE_CURRENT reuses one PendingIntent for every message; IMMUTABLE
        // is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Config.APP_NOTIFICATION)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // The empty default stands for no ringtone chosen, in which case no sound is set on the
        // builder.
        String ringtone = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_key_new_message_notification_ringtone), "");
        if (!TextUtils.isEmpty(ringtone)) {
            builder.setSound(Uri.parse(ringtone));
        }

        // The fixed id makes each notification replace the previous one, so the tray holds only
        // the latest message.
        notificationManager.notify(Config.NOTIFICATION_ID, builder.build());
    }

    /**
     * Cancel the app's notifications in the tray
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app posted, not only the ones with NOTIFICATION_ID.
        notificationManager.cancelAll();
    }
}
