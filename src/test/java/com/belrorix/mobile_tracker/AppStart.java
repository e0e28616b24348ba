/*
 * Prints as plain text the first screen the app shows at launch and the screen it moves to once a
 * push token arrives and permissions are granted. print walks the visible view tree depth first
 * and writes one line per checkbox, text field or other text view.
 */
package com.belrorix.mobile_tracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belrorix.mobile_tracker.service.MessagingService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: launches the manifest's launcher screen with the stub server running, does the
 * phone's part (Firebase's start, the user tapping Allow) and FCM's (a push token), then prints the
 * screen the app opens. Run with `mvn -q test -Dtest=AppStart`.
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        // Clears any FirebaseApp left by an earlier test so the init provider initializes it
        // again, as on a fresh start.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // The screen comes from the manifest's launcher entry instead of being named here.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(
                launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        print(splash);

        // The splash waits for a push token before moving on; this supplies one as FCM would.
        Robolectric.buildService(MessagingService.class).create().get().onNewToken("start-token");
        // Waits until the splash has asked for permissions, then answers Allow.
        waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        answerPermissions(splash, true);

        Intent next = nextScreen();
        print(launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // GONE and INVISIBLE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // CheckBox and EditText are both TextViews, so they are tested before the TextView branch;
        // a ticked box prints as [x] and its label, a field as [hint: text].
        if (view instanceof CheckBox) {
            System.out.println("[" + (((CheckBox) view).isChecked() ? "x" : " ") + "] " + ((CheckBox) view).getText());
        } else if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
