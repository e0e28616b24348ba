/*
 * Drives the account screens under Robolectric against the stub TrackerServer. It checks the
 * outcome in the server, the local database and the shared preferences. Each test seeds the server
 * or the database, fills a form with type and clicks the submit row. It then waits for the next
 * screen, a dialog or a toast, because requests finish on background threads.
 */
package com.belrorix.mobile_tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belrorix.mobile_tracker.activity.ChangePasswordActivity;
import com.belrorix.mobile_tracker.activity.ForgetPasswordActivity;
import com.belrorix.mobile_tracker.activity.HomeActivity;
import com.belrorix.mobile_tracker.activity.SignInActivity;
import com.belrorix.mobile_tracker.activity.SignUpActivity;
import com.belrorix.mobile_tracker.app.Config;
import com.belrorix.mobile_tracker.c.UserProfile;
import com.belrorix.mobile_tracker.stub.TrackerServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in, add this device, remember me, sign up, forgot and change password */
public class AccountTest extends AppTestCase {

    /**
     * Ten digits; the nine-digit name in signInErrorsShowAndStay fails the app's username check.
     */
    private static final String USERNAME = "9876543210";

    /**
     * Sets the text directly, without key events, so the submit click reads it.
     */
    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns null when the field has no error set.
     */
    private String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Launches a new SignInActivity on every call, with the remember-me box ticked, and returns it
     * without waiting, so callers wait for the outcome themselves.
     */
    private SignInActivity signIn(String username, String password) {
        SignInActivity signIn = launch(SignInActivity.class);
        type(signIn, R.id.editTextUsername, username);
        type(signIn, R.id.editTextPassword, password);
        ((CheckBox) signIn.findViewById(R.id.checkboxRememberMe)).setChecked(true);
        signIn.findViewById(R.id.tableRowSubmit).performClick();
        return signIn;
    }

    /**
     * Reads the flag that a successful sign in sets; false when it was never written.
     */
    private boolean signedIn() {
        return app.getSharedPreferences(Config.APP_SHARED_PREF, 0).getBoolean(Config.SHARED_PREF_SIGN_IN, false);
    }

    /**
     * ShadowAlertDialog keeps the last dialog across calls, so a test expecting a second dialog
     * resets it first.
     */
    private AlertDialog waitForDialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void signInWithAKnownDeviceStoresTheAccountAndOpensHome() {
        String userId = server.addAccount(USERNAME, "secret", "Ann", USERNAME, "ann@mail.com");
        // Registering IMEI for the account lets sign in open Home directly, unlike
        // signInWithANewDeviceAddsItOnYes, which gets the add-device dialog.
        server.addDevice(USERNAME, IMEI, "Pixel");
        server.addLocation(server.addSession(IMEI, "2026-12-01 10:00", ""), "12.97", "77.59", "2026-12-01 10:05");

        signIn(USERNAME, "secret");
        assertEquals(HomeActivity.class.getName(), nextScreen().getComponent().getClassName());

        // The signed-in profile is stored under id 1.
        UserProfile profile = UserProfile.findById(1L);
        assertEquals(USERNAME, profile.getUsername());
        assertEquals(userId, profile.getUserId());
        assertEquals(IMEI, db.getVenues().get(0).getDeviceId());
        assertTrue(signedIn());

        // A second sign in must leave one profile row rather than a duplicate.
        signIn(USERNAME, "secret");
        nextScreen();
        assertEquals(1, db.getUserProfileCount());
    }

    @Test
    public void signInWithANewDeviceAddsItOnYes() {
        server.addAccount(USERNAME, "secret", "Ann", USERNAME, "ann@mail.com");

        signIn(USERNAME, "secret");
        // With no device registered for IMEI the app asks to add it, and the positive button
        // accepts.
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(HomeActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("Device added successfully"));
        assertEquals(IMEI, db.getVenues().get(0).getDeviceId());
    }

    @Test
    public void signInErrorsShowAndStay() {
        server.addAccount(USERNAME, "secret", "Ann", USERNAME, "ann@mail.com");

        SignInActivity shortName = signIn("987654321", "secret");
        // The short name is rejected in the form itself.
        assertEquals(app.getString(R.string.str_invalid_username), error(shortName, R.id.editTextUsername));

        SignInActivity wrongPassword = signIn(USERNAME, "wrong");
        assertEquals(app.getString(R.string.str_unknown_error_message), shadowOf(waitForDialog()).getMessage().toString());
        // Only the wrong-password attempt reached the server; the short-name attempt stopped
        // locally.
        assertEquals(1, server.requestCount());
        assertFalse(signedIn());
        // The screen stays open after a failed sign in.
        assertFalse(wrongPassword.isFinishing());

        // A stopped server makes the request fail to connect, which shows a dialog with a
        // different title from a rejected password's.
        server.stop();
        try {
            // Clears the wrong-password dialog so waitForDialog waits for the new one.
            ShadowAlertDialog.reset();
            signIn(USERNAME, "secret");
            assertEquals(app.getString(R.string.str_error_message), shadowOf(waitForDialog()).getTitle().toString());
        } finally {
            // Restarted in finally so the field holds a running server even when an assertion
            // above fails.
            server = TrackerServer.start();
        }
    }

    @Test
    public void rememberMeFillsTheForm() {
        db.addUserProfile(new UserProfile(1, USERNAME, "secret", "", "Ann", "", "", "", "", "", "", USERNAME, "ann@mail.com", "", "", "", "", "", "7"));
        // The remember-me flag together with a stored profile makes the sign-in form open
        // pre-filled.
        app.getSharedPreferences(Config.APP_SHARED_PREF, 0).edit().putBoolean(Config.SHARED_PREF_REMEMBER_ME, true).commit();

        SignInActivity signIn = launch(SignInActivity.class);

        assertEquals(USERNAME, ((EditText) signIn.findViewById(R.id.editTextUsername)).getText().toString());
        assertEquals("secret", ((EditText) signIn.findViewById(R.id.editTextPassword)).getText().toString());
    }

    private void signUp() {
        SignUpActivity signUp = launch(SignUpActivity.class);
        type(signUp, R.id.editTextUsername, USERNAME);
        type(signUp, R.id.editTextPassword, "secret");
        type(signUp, R.id.editTextConfirmPassword, "secret");
        type(signUp, R.id.editTextName, "Ann");
        type(signUp, R.id.editTextEmailId, "ann@mail.org");
        signUp.findViewById(R.id.tableRowSubmit).performClick();
        // Each sign up, refused or not, returns to the sign-in screen.
        assertEquals(SignInActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void signUpCreatesTheAccountOnce() {
        signUp();
        assertEquals("secret", server.password(USERNAME));

        // The second sign up with the same username gets a toast containing already.
        signUp();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already"));
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() {
        server.addAccount(USERNAME, "secret", "Ann", USERNAME, "ann@mail.org");
        ForgetPasswordActivity forgot = launch(ForgetPasswordActivity.class);
        type(forgot, R.id.editTextUsername, USERNAME);
        type(forgot, R.id.editTextEmailId, "ann@mail.org");

        forgot.findViewById(R.id.tableRowSubmit).performClick();

        // The toast arrives only after the background request finishes, so the test waits for it.
        waitFor(() -> ShadowToast.showedToast("Password reset instructions sent to ann@mail.org"));
    }

    @Test
    public void changePasswordChecksTheOldOneThenSignsOut() {
        server.addAccount(USERNAME, "secret", "Ann", USERNAME, "ann@mail.com");
        db.addUserProfile(new UserProfile(1, USERNAME, "secret", "", "Ann", "", "", "", "", "", "", USERNAME, "ann@mail.com", "", "", "", "", "", "1"));
        ChangePasswordActivity change = launch(ChangePasswordActivity.class);
        type(change, R.id.editTextNewPassword, "better");
        type(change, R.id.editTextConfirmPassword, "better");

        type(change, R.id.editTextOldPassword, "guess");
        change.findViewById(R.id.tableRowSubmit).performClick();
        // The old password is checked against the stored profile before any request, so the wrong
        // guess sends nothing.
        assertEquals(app.getString(R.string.str_incorrect_old_password), error(change, R.id.editTextOldPassword));
        assertEquals(0, server.requestCount());

        type(change, R.id.editTextOldPassword, "secret");
        change.findViewById(R.id.tableRowSubmit).performClick();
        // Success changes the server's password and signs out, back to the sign-in screen.
        assertEquals(SignInActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("better", server.password(USERNAME));
        assertFalse(signedIn());
    }
}
