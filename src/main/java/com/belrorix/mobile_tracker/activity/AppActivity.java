/*
 * Base activity for the app's screens. It wires a shared AppUtils and DatabaseHelper onto each
 * screen and gates screen setup behind a runtime permission check. It also posts JSON to the
 * server on a worker thread and handles signing out. A subclass calls setPermissionListener, and
 * optionally setCallback(StringCallback), before checkPermissions or postData, because both read
 * the stored callback. Results and errors always come back on the UI thread.
 */
package com.belrorix.mobile_tracker.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.belrorix.mobile_tracker.R;
import com.belrorix.mobile_tracker.app.Config;
import com.belrorix.mobile_tracker.d.StringCallback;
import com.belrorix.mobile_tracker.d.VoidCallback;
import com.belrorix.mobile_tracker.util.AppUtils;
import com.belrorix.mobile_tracker.util.DatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @see AppActivity
 * <p/>
 * The base of every screen: the permission check, posting data to the server and signing out
 */
public class AppActivity extends AppCompatActivity {

    /**
     * The screen itself
     */
    protected AppActivity activity;

    /**
     * AppUtils
     */
    protected AppUtils utils;

    /**
     * DatabaseHelper
     */
    protected DatabaseHelper dbHelper;

    /**
     * Runs once every permission is granted
     */
    private VoidCallback permissionListener;

    /**
     * Receives the server's answer to postData
     */
    private StringCallback resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that anonymous inner classes in subclasses can pass the screen as a Context
        // without writing an outer-class qualifier.
        activity = this;
        utils = new AppUtils(this);
        // Obtained through getInstance(this), so the helper is not constructed here for each
        // screen.
        dbHelper = DatabaseHelper.getInstance(this);
    }

    public void setPermissionListener(VoidCallback permissionListener) {
        this.permissionListener = permissionListener;
    }

    /**
     * Same as setPermissionListener. The overload is chosen by the argument type, so a
     * StringCallback goes to the other method.
     */
    public void setCallback(VoidCallback permissionListener) {
        setPermissionListener(permissionListener);
    }

    public void setCallback(StringCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Run the permission listener when every required permission is granted, else ask for them
     */
    public void checkPermissions() {

        // Stops at the first permission not yet granted and asks for the whole list at once. The
        // listener then waits for onRequestPermissionsResult and is not called here.
        for (String permission : Config.permissionsRequired) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, Config.permissionsRequired, Config.PERMISSION_CALLBACK_CONSTANT);
                return;
            }
        }
        permissionListener.onComplete();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for other request codes are ignored, so only the request made in
        // checkPermissions can run the listener.
        if (requestCode != Config.PERMISSION_CALLBACK_CONSTANT) {
            return;
        }
        // One denial is enough to show the dialog, and the listener does not run. An empty results
        // array skips the loop, so the listener runs.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                utils.showDialog(getResources().getString(R.string.str_alert_message), getResources().getString(R.string.str_permissions_required));
                return;
            }
        }
        permissionListener.onComplete();
    }

    /**
     * POST the JSON body off the UI thread; the answer goes on the UI thread to the StringCallback
     * set by then, a failure shows the error dialog
     */
    public void postData(final String url, final String body) {

        // The network call runs off the main thread, because Android rejects network access on the
        // UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Authorization", Config.HEADER_AUTHORIZATION_KEY);
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(body.getBytes("UTF-8"));
                    outputStream.close();

                    // HttpURLConnection throws an IOException here for error status codes, so a
                    // 4xx or 5xx reply ends up in the catch block.
                    InputStream inputStream = connection.getInputStream();
                    ByteArrayOutputStream result = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Reads in 4096-byte chunks until read returns -1. For example, a 10000-byte
                    // reply takes three reads: 4096, 4096 and 1808.
                    for (int length; (length = inputStream.read(buffer)) != -1; ) {
                        result.write(buffer, 0, length);
                    }
                    inputStream.close();
                    final String answer = result.toString("UTF-8");

                    // The answer goes back to the UI thread, so the callback can touch views
                    // directly.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resultCallback.onResult(answer);
                        }
                    });
                } catch (Exception e) {
                    // Any failure shows the generic error dialog: a bad URL, a connection error,
                    // an error status or an encoding error. The callback is not called.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            utils.showDialog(getResources().getString(R.string.str_error_message), getResources().getString(R.string.str_unknown_error_message));
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Clear the signed-in flag and open Sign in, closing the screens behind it
     */
    public void signOut() {
        // commit writes synchronously, so the flag is cleared before the sign-in screen starts.
        utils.getSharedPreferences().edit().putBoolean(Config.SHARED_PREF_SIGN_IN, false).commit();
        Intent intent = new Intent(activity, SignInActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every screen behind sign-in, so Back cannot
        // return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike signOut, this keeps the sign-in flag and the screens further back in the task. Only
     * the current screen is closed.
     */
    public void goToSignIn() {
        startActivity(new Intent(activity, SignInActivity.class));
        finish();
    }
}
