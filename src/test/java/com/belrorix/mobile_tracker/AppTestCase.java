/*
 * Base for the Robolectric tests. Before each test it starts and resets the stub server, takes the
 * test's Application, gives the telephony shadow a fixed device id and opens the database helper
 * for that Application. Subclasses start screens with launch, which also grants any permission
 * request. They use waitFor and nextScreen to let background requests finish before asserting.
 */
package com.belrorix.mobile_tracker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.belrorix.mobile_tracker.stub.TrackerServer;
import com.belrorix.mobile_tracker.util.DatabaseHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests: the stub server, the phone's part (device id, the user's answer to the
 * permission request) and waiting for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Fixed device id returned by the shadow TelephonyManager; tests use it as the device's id on
     * the server and in the venues table.
     */
    protected static final String IMEI = "356938035643809";

    protected TrackerServer server;
    protected Application app;
    protected DatabaseHelper db;

    @Before
    public void setUpPhone() {
        server = TrackerServer.start();
        // Reset so accounts and request counts from an earlier test do not reach the next one.
        server.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        // Robolectric makes a new Application per test, so getInstance closes the previous helper
        // and opens one for this test.
        db = DatabaseHelper.getInstance(app);
    }

    /** Start a screen and, when it asks for permissions, answer as a user tapping Allow */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup runs create, start and resume, so the screen is fully shown before the permission
        // answer.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        answerPermissions(activity, true);
        return activity;
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    protected static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        // A new int array is all zeros, which is PERMISSION_GRANTED; denying fills it with -1,
        // PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            // Granting on the application's shadow makes later permission checks pass too, not
            // only this callback.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, -1);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Run the main looper until the condition holds, giving background threads time */
    protected static void waitFor(BooleanSupplier condition) {
        boolean holds = condition.getAsBoolean();
        // Runs at most 400 rounds of 10 ms, about 4 seconds, after which assertTrue fails the
        // test; a condition that already holds returns without sleeping.
        for (int i = 0; i < 400 && !holds; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Running the queued main-thread tasks delivers the results that background threads
            // post back.
            shadowOf(Looper.getMainLooper()).idle();
            holds = condition.getAsBoolean();
        }
        assertTrue(holds);
    }

    /** The next screen of this app started, waiting for it (the permission request's screen aside) */
    protected Intent nextScreen() {
        // A one-element array lets the lambda hand back the intent. getNextStartedActivity removes
        // each intent it returns, so intents without a component are consumed and skipped.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        return next[0];
    }
}
