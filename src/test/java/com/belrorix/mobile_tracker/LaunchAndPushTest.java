/*
 * Tests the splash screen's choice of first screen and the messaging service's two inputs, a new
 * token and a received push. Before each test Firebase is initialized afresh and the service is
 * created directly. A local receiver records every REGISTRATION_COMPLETE and PUSH_NOTIFICATION
 * broadcast in order, so tests can check what the app announced.
 */
package com.belrorix.mobile_tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.belrorix.mobile_tracker.activity.HomeActivity;
import com.belrorix.mobile_tracker.activity.SignInActivity;
import com.belrorix.mobile_tracker.activity.SplashActivity;
import com.belrorix.mobile_tracker.app.Config;
import com.belrorix.mobile_tracker.service.MessagingService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Launch, push registration, push message */
public class LaunchAndPushTest extends AppTestCase {

    private MessagingService service;
    /**
     * Filled on the main thread as local broadcasts are delivered, in delivery order.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUpFirebase() {
        // Clears FirebaseApp from an earlier test so the init provider sets it up again for this
        // Application.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Created directly rather than by a push, so tests call onNewToken and onMessageReceived
        // themselves.
        service = Robolectric.buildService(MessagingService.class).create().get();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter(Config.REGISTRATION_COMPLETE);
        filter.addAction(Config.PUSH_NOTIFICATION);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @Test
    public void launchWaitsForTheTokenThenOpensSignIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The progress bar shows while the splash waits for a token.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.linearLayoutProgressBarProgressBar).getVisibility());

        service.onNewToken("token-1");
        // Runs the work the token posts to the main thread before permissions are answered.
        shadowOf(Looper.getMainLooper()).idle();
        answerPermissions(splash, true);

        assertEquals(SignInActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void launchOpensHomeWhenSignedIn() {
        // With a token stored and the sign-in flag set, the splash goes straight to Home.
        service.onNewToken("token-1");
        app.getSharedPreferences(Config.APP_SHARED_PREF, 0).edit().putBoolean(Config.SHARED_PREF_SIGN_IN, true).commit();

        Robolectric.buildActivity(SplashActivity.class).setup();

        assertEquals(HomeActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void newTokenIsStoredAndBroadcast() {
        service.onNewToken("token-2");
        // Runs the posted broadcast so the receiver records it.
        shadowOf(Looper.getMainLooper()).idle();

        // The token is kept in the Firebase preferences under SHARED_PREF_REG_ID.
        assertEquals("token-2", app.getSharedPreferences(Config.FIREBASE_SHARED_PREF, 0).getString(Config.SHARED_PREF_REG_ID, null));
        assertEquals(Config.REGISTRATION_COMPLETE, broadcasts.get(0).getAction());
    }

    @Test
    public void pushIsStoredShownAndBroadcast() {
        // Title and message arrive as data entries; the service stores, shows and broadcasts them.
        service.onMessageReceived(new RemoteMessage.Builder("sender@gcm.googleapis.com")
                .addData("title", "Alarm").addData("message", "Device moved").build());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Device moved", db.getNotifications().get(0).getMessage());
        // The notification is read back by Config.NOTIFICATION_ID, the fixed id under which each
        // message replaces the last.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Config.NOTIFICATION_ID);
        assertEquals("Alarm", shadowOf(shown).getContentTitle().toString());
        // The broadcast carries the message text in its message extra.
        assertEquals("Device moved", broadcasts.get(0).getStringExtra("message"));
    }
}
