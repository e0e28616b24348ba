/*
 * Robolectric tests that drive the app's screens end to end: each test seeds the local db or
 * shared preferences through the base class, launches an activity, acts on it through touch
 * events, menu clicks, preference listeners or dialog buttons, and then checks the next started
 * intent, a toast, a dialog or the stored data. The PostingWebView shadow is switched on only for
 * the locate test, through its Robolectric Config annotation, and hands what the page posts back
 * through static fields. The sign-in permission test builds its activities directly rather than
 * through the base class's launch helper.
 */
package com.belrorix.mobile_tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.belrorix.mobile_tracker.activity.AboutUsActivity;
import com.belrorix.mobile_tracker.activity.ContactUsActivity;
import com.belrorix.mobile_tracker.activity.HomeActivity;
import com.belrorix.mobile_tracker.activity.NewBrowserActivity;
import com.belrorix.mobile_tracker.activity.NotificationsActivity;
import com.belrorix.mobile_tracker.activity.SettingsActivity;
import com.belrorix.mobile_tracker.activity.SignInActivity;
import com.belrorix.mobile_tracker.app.Config;
import com.belrorix.mobile_tracker.c.LogEntry;
import com.belrorix.mobile_tracker.c.UserProfile;
import com.belrorix.mobile_tracker.c.Venue;

import org.junit.Test;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Home, locate, notifications, settings, contact and about pages, sign out, and the permission check every screen stands on */
public class ScreensTest extends AppTestCase {

    /**
     * Reads the URL that Robolectric's WebView shadow recorded for the last page loaded into the
     * activity's webView.
     */
    private String loadedUrl(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private void tap(View view) {
        // getX and getY are relative to the parent, so this is the child's centre in the list's
        // own coordinates, which is where the list expects the touch.
        float x = view.getX() + view.getWidth() / 2f, y = view.getY() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The events go to the parent RecyclerView rather than to the row, so the list's own touch
        // handling decides which item was hit; the cast fails for a view that is not a direct
        // child of a RecyclerView.
        RecyclerView list = (RecyclerView) view.getParent();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, well under Android's
        // long-press timeout, so the pair reads as a plain tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void homeListsTheDevicesAndATapOpensItsLocation() {
        db.addVenue(new Venue(1, "111", "Pixel", "android", "15", "", "0", "0", ""));
        db.addVenue(new Venue(2, "222", "Galaxy", "android", "14", "", "0", "0", ""));
        RecyclerView list = launch(HomeActivity.class).findViewById(R.id.recyclerView);
        // Robolectric does no layout pass of its own, so the list is measured and laid out by hand
        // at 320x400; without this it creates no rows and getChildCount would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);

        assertEquals(2, list.getChildCount());
        // The second row is expected to be the device stored second, which is why the extra
        // checked below is "222".
        tap(list.getChildAt(1));

        Intent locate = nextScreen();
        assertEquals(NewBrowserActivity.class.getName(), locate.getComponent().getClassName());
        assertEquals("222", locate.getStringExtra("device_id"));
    }

    @Test
    public void signOutFromTheMenuClearsTheFlag() {
        // commit writes synchronously, so the flag is stored before the activity starts.
        app.getSharedPreferences(Config.APP_SHARED_PREF, 0).edit().putBoolean(Config.SHARED_PREF_SIGN_IN, true).commit();

        shadowOf(launch(HomeActivity.class)).clickMenuItem(R.id.action_sign_out);

        // The read defaults to true, so it passes only if sign-out stores false explicitly;
        // removing the key would fail it.
        assertFalse(app.getSharedPreferences(Config.APP_SHARED_PREF, 0).getBoolean(Config.SHARED_PREF_SIGN_IN, true));
        assertEquals(SignInActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    /** Records what the locate page posts, which Robolectric's WebView doesn't */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static so the test can read what was posted without reaching the shadow instance that
         * Robolectric made for the WebView.
         */
        static String url;
        static String body;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            PostingWebView.url = url;
            // Decodes with the platform charset, which is enough for the ASCII body the test
            // expects.
            body = new String(postData);
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = PostingWebView.class)
    public void locatePostsTheCredentialsOrSignsOut() {
        // With no user profile stored, the locate page must show the unknown-error toast, start
        // sign-in and finish itself.
        NewBrowserActivity noProfile = launch(NewBrowserActivity.class);
        assertEquals(app.getString(R.string.str_unknown_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(SignInActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(noProfile.isFinishing());

        // The password "a b&c" holds a space and an ampersand to check form encoding: the body
        // below expects "a%20b%26c", with %20 rather than the "+" that URLEncoder would produce.
        db.addUserProfile(new UserProfile(1, "9876543210", "a b&c", "", "Ann", "", "", "", "", "", "", "", "", "", "", "", "", "", "1"));
        launch(NewBrowserActivity.class, new Intent(app, NewBrowserActivity.class).putExtra("device_id", "222"));
        assertEquals("https://server.example/mobile_tracker/v1/customer/pages/mobile_locate.php", PostingWebView.url);
        assertEquals("username=9876543210&password=a%20b%26c&device_id=222", PostingWebView.body);
    }

    @Test
    public void notificationsListAndClear() {
        db.addNotification(new LogEntry("Alarm", "Device moved", "2026-12-01 10:00:00"));
        db.addNotification(new LogEntry("Alarm", "Device stopped", "2026-12-01 10:05:00"));
        NotificationManager tray = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Puts a notification in the tray before launch, so the size of 0 checked below shows that
        // opening the screen clears it.
        tray.notify(Config.NOTIFICATION_ID, new Notification());
        NotificationsActivity notifications = launch(NotificationsActivity.class);
        assertEquals(0, shadowOf(tray).size());
        RecyclerView list = notifications.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());

        // Clear only asks for confirmation, so the positive button of the dialog it opens is
        // pressed, and idling the main looper then runs any posted work before both the list and
        // the database are checked.
        notifications.findViewById(R.id.btnClear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(db.getNotifications().isEmpty());
    }

    @Test
    public void settingsShowTheRingtoneAndOpenContactAndAboutUs() {
        SettingsActivity settings = launch(SettingsActivity.class);
        // The settings screen hosts a framework PreferenceFragment in android.R.id.content, so it
        // is found there and not through the support library.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        Preference ringtone = fragment.findPreference(app.getString(R.string.pref_key_new_message_notification_ringtone));
        // Expects the ringtone summary to show the silent title in a freshly set-up app.
        assertEquals(app.getString(R.string.pref_title_ringtone_silent), ringtone.getSummary().toString());

        Preference contactUs = fragment.findPreference(app.getString(R.string.pref_title_contact_us));
        // The click listener is called directly rather than through a click on the list, so only
        // the handler's own navigation is tested.
        contactUs.getOnPreferenceClickListener().onPreferenceClick(contactUs);
        assertEquals(ContactUsActivity.class.getName(), nextScreen().getComponent().getClassName());
        Preference aboutUs = fragment.findPreference(app.getString(R.string.pref_title_about_us));
        aboutUs.getOnPreferenceClickListener().onPreferenceClick(aboutUs);
        assertEquals(AboutUsActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void contactUsAndAboutUsLoadTheirPages() {
        // The test compares against the Config constants, so it follows whatever URLs are
        // configured there.
        assertEquals(Config.CONTACT_US_URL, loadedUrl(launch(ContactUsActivity.class)));
        assertEquals(Config.ABOUT_US_URL, loadedUrl(launch(AboutUsActivity.class)));
    }

    @Test
    public void permissionsGateTheForm() {
        SignInActivity refused = buildWithoutAnswer();
        answerPermissions(refused, false);
        assertEquals(app.getString(R.string.str_permissions_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refusal must show the permissions-required dialog and leave the submit row without a
        // click listener.
        assertFalse(refused.findViewById(R.id.tableRowSubmit).hasOnClickListeners());

        SignInActivity allowed = buildWithoutAnswer();
        answerPermissions(allowed, true);
        assertTrue(allowed.findViewById(R.id.tableRowSubmit).hasOnClickListeners());

        // A freshly set-up activity already has the submit listener, so the refused case above
        // shows that a denied answer takes it away.
        assertTrue(buildWithoutAnswer().findViewById(R.id.tableRowSubmit).hasOnClickListeners());
    }

    /**
     * Goes through Robolectric's buildActivity and setup(), which runs create, start and resume,
     * and makes no call to answerPermissions, so every activity it returns begins with the
     * permission request unanswered.
     */
    private SignInActivity buildWithoutAnswer() {
        return org.robolectric.Robolectric.buildActivity(SignInActivity.class).setup().get();
    }
}
