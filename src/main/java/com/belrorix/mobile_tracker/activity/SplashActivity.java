/*
 * Shows a splash screen that waits until a Firebase registration id is stored. After a one-second
 * pause it opens the home screen or the sign-in screen, depending on the saved sign-in flag. If no
 * id exists yet, a progress view stays visible and a local broadcast receiver, registered in
 * onResume and removed in onPause, waits for REGISTRATION_COMPLETE. It then subscribes to the
 * global topic, hides the progress view and runs the inherited permission check, whose listener
 * re-runs checkRegistrationState to start navigation. When an id already exists at launch,
 * navigation starts directly from onCreate.
 */
package com.belrorix.mobile_tracker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.belrorix.mobile_tracker.R;
import com.belrorix.mobile_tracker.app.Config;
import com.belrorix.mobile_tracker.app.Logs;
import com.belrorix.mobile_tracker.d.VoidCallback;
import com.belrorix.mobile_tracker.util.NotificationUtils;

public class SplashActivity extends AppActivity {

    public static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * One receiver instance handles both broadcast actions.
     */
    private BroadcastReceiver registrationReceiver;
    private LinearLayout progressBar;


    /**
     * A null id means registration hasn't finished, so the screen waits for the broadcast instead
     * of navigating.
     */
    private void checkRegistrationState() {

        if (utils.getFirebaseRegId() == null) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            startDelayedNavigation();
        }
    }


    /**
     * Moves on to the permission check; navigation follows from the permission listener set in
     * onCreate.
     */
    private void onRegistrationComplete() {

        String firebaseRegId = utils.getFirebaseRegId();
        Logs.d(TAG, "Firebase reg id: " + firebaseRegId);

        progressBar.setVisibility(View.GONE);

        checkPermissions();
    }


    /**
     * Runs the wait on a background thread. The navigation choice sits in finally, so it still
     * happens if the sleep is interrupted. The sign-in flag defaults to false, so a missing entry
     * leads to sign-in.
     */
    private void startDelayedNavigation() {

        Thread thread = new Thread() {

            @Override
            public void run() {

                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    utils.showToast("Error: " + e);
                } finally {
                    if (utils.getSharedPreferences().getBoolean(Config.SHARED_PREF_SIGN_IN, false)) {
                        openHome();
                    } else {
                        goToSignIn();
                    }
                }
            }
        };
        thread.start();
    }


    private void openHome() {
        startActivity(new Intent(activity, HomeActivity.class));
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        utils.updateFirebaseAnalytics(1, TAG);

        registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(Config.REGISTRATION_COMPLETE)) {
                    // FCM successfully registered, now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic(Config.TOPIC_GLOBAL);
                    onRegistrationComplete();
                } else if (intent.getAction().equals(Config.PUSH_NOTIFICATION)) {
                    intent.getStringExtra("message");
                }
            }
        };

        progressBar = findViewById(R.id.linearLayoutProgressBarProgressBar);


        setPermissionListener(new VoidCallback() {
            @Override
            public void onComplete() {
                checkRegistrationState();
            }
        });

        checkRegistrationState();
    }


    @Override
    protected void onPause() {
        // Pairs with the registrations in onResume, so this screen receives no broadcasts while
        // paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The same receiver is registered once per action, and onReceive tells the two apart by
        // comparing the action string.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                new IntentFilter(Config.REGISTRATION_COMPLETE));

        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                new IntentFilter(Config.PUSH_NOTIFICATION));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());

    }

}
