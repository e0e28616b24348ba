/*
 * Helpers shared across screens. Each instance is bound to one Activity and uses it as the Context
 * for shared preferences, toasts, dialogs, analytics and system services. AppActivity builds one
 * instance per screen. showToast moves itself onto the UI thread, but showDialog does not, so
 * dialogs must be shown from the UI thread. getImei needs the phone-state permission at run time.
 */
package com.belrorix.mobile_tracker.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belrorix.mobile_tracker.app.Config;

/**
 * Helpers shared by the screens: preferences, toasts, dialogs, device details and analytics
 */
public class AppUtils {

    /**
     * The screen that uses these helpers
     */
    private final Activity activity;

    public AppUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Convert an HTML string into styled text
     */
    public static Spanned fromHtml(String html) {
        // On API 24 and later, the two-argument form with legacy mode is used. Older versions have
        // only the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public SharedPreferences getSharedPreferences() {
        // The app's own preference file, which is separate from the file that stores the Firebase
        // token.
        return activity.getSharedPreferences(Config.APP_SHARED_PREF, Context.MODE_PRIVATE);
    }

    /**
     * @return the push token stored by the messaging service, null before one arrives
     */
    public String getFirebaseRegId() {
        // Reads the value that MessagingService.onNewToken writes, using the same file and key.
        return activity.getSharedPreferences(Config.FIREBASE_SHARED_PREF, Context.MODE_PRIVATE).getString(Config.SHARED_PREF_REG_ID, null);
    }

    public void showToast(final String message) {
        // Posts to the UI thread, so this can be called from a worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Show an alert with an OK button
     */
    public void showDialog(String title, String message) {
        // A null click listener means OK only dismisses the dialog. This method does not switch
        // threads itself, which is why AppActivity.postData calls it through runOnUiThread.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * @return the device id from the TelephonyManager, which needs READ_PHONE_STATE
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei(Activity activity) {
        // Uses the activity passed as the argument, not the field. The suppressed lint warnings
        // mean the permission is not checked here.
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    public String getDeviceName() {
        // For example, a manufacturer of "Acme" and a model of "X1" give "Acme X1".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Report the screen shown to Firebase Analytics
     */
    public void updateFirebaseAnalytics(int id, String screenName) {
        // The numeric id is stored as a string, and the content type is always "screen". The
        // screen name is reported as the item name of a SELECT_CONTENT event.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(id));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
        FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
