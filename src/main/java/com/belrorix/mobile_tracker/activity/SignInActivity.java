/*
 * Signs a user in and copies their account data into the local database. onCreate finds the views
 * and registers a callback whose onComplete runs initForm, which wires clicks and fills in the
 * stored credentials when remember-me is set. Submit runs validateInput and then signIn, which
 * posts a JSON body; its StringCallback saves the preferences, writes profile id 1, replaces the
 * stored devices, sessions and location records, then goes home or asks to add this device.
 * registerDevice posts to add_device and calls signIn again, so a newly added device returns
 * through the same sync path. username and password, set by validateInput, are shared by both
 * requests.
 */
package com.belrorix.mobile_tracker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.belrorix.mobile_tracker.R;
import com.belrorix.mobile_tracker.app.Config;
import com.belrorix.mobile_tracker.d.StringCallback;
import com.belrorix.mobile_tracker.d.VoidCallback;
import com.belrorix.mobile_tracker.c.LocationRecord;
import com.belrorix.mobile_tracker.c.Session;
import com.belrorix.mobile_tracker.c.UserProfile;
import com.belrorix.mobile_tracker.c.Venue;
import com.belrorix.mobile_tracker.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @see SignInActivity
 * <p/>
 * This activity class will handle the operations performed in the Sign In screen such as authenticate the user,
 * add device to the user account and remember the user credentials on the device
 */
public class SignInActivity extends AppActivity implements View.OnClickListener {

    /**
     * TextView
     */
    private TextView forgotPasswordView;

    /**
     * EditText
     */
    private EditText usernameField, passwordField;

    /**
     * CheckBox
     */
    private CheckBox rememberMeBox;

    /**
     * TableRow
     */
    private TableRow submitRow, registerRow;

    /**
     * The username of user
     */
    private String username;

    /**
     * The password of user
     */
    private String password;

    /**
     * Method that carries out operations to initialize the User Interface of activity
     */
    private void initForm() {

        //set the click listeners
        submitRow.setOnClickListener(this);
        // The activity itself is the listener; onClick tells the rows and the link apart by view
        // id.
        registerRow.setOnClickListener(this);
        // The forgot-password text is underlined below through HTML so it reads as a link.
        forgotPasswordView.setOnClickListener(this);

        //underline the text
        forgotPasswordView.setText(AppUtils.fromHtml("<u>Forgot Password</u>"));

        //get the boolean value of remember me status
        boolean rememberMe = utils.getSharedPreferences().getBoolean(Config.SHARED_PREF_REMEMBER_ME, false);

        //update in the check box for remember me
        rememberMeBox.setChecked(rememberMe);

        //fetch the user account details from database
        UserProfile account = UserProfile.findById(1L);

        //validate the user account details and remember me status
        if (account != null && rememberMe) {
            // Both fields are filled only when a profile exists and remember-me was saved as true;
            // otherwise the form stays empty.
            usernameField.setText(account.getUsername());
            passwordField.setText(account.getPassword());
        }
    }

    /**
     * Method that validates user inputs for signing in
     *
     * @return boolean
     */
    private boolean validateInput() {

        //get the user name
        username = usernameField.getText().toString();

        //get the password
        password = passwordField.getText().toString();

        //validate username length
        if (username.length() != 10) {

            // The username must be exactly 10 characters: "abc" and an 11-character entry both
            // stop here with a field error, and a space counts because the text is not trimmed.
            usernameField.setFocusable(true);
            usernameField.setError(getResources().getString(R.string.str_invalid_username));
            return false;
        }

        //validate password field
        if (password.length() <= 0) {

            // Any non-empty password passes; only an empty field is rejected.
            passwordField.setFocusable(true);
            passwordField.setError(getResources().getString(R.string.str_invalid_password));
            return false;
        }

        // Reaching here means username and password hold the checked values that signIn will send.
        return true;
    }

    /**
     * Method that create a sign in request to the server
     */
    private void signIn() {

        // The try covers building the body and starting the post; any exception there shows the
        // generic error dialog in the outer catch.
        try {

            //create json object
            JSONObject jsonObject = new JSONObject();

            //add the username
            jsonObject.put("username", username);

            //add the password
            jsonObject.put("password", password);

            //add the device IMEI
            jsonObject.put("device_id", utils.getImei(activity));

            //add the device model
            jsonObject.put("device", utils.getDeviceName());

            //add the user device platform
            jsonObject.put("platform", Config.PLATFORM);

            //add the android version of device
            jsonObject.put("version", utils.getPlatformVersion());

            //add the device push id from firebase
            jsonObject.put("push_id", utils.getFirebaseRegId());

            //To use the post parameters of request
            postData("https://server.example/mobile_tracker/v1/customer/android/index.php/sign_in", jsonObject.toString());

            //set call back object for the post call done in the background
            setCallback(new StringCallback() {
                // The server's reply arrives here as text; every value below is read from it, and
                // any missing key or parse error goes to the catch at the end.
                @Override
                public void onResult(String result) {

                    try {

                        //create the json object from the response data
                        JSONObject jsonObject = new JSONObject(result);

                        //fetch data from the server
                        final String user_details = jsonObject.getString("user_details");
                        // This flag chooses the final step: open home for a known device, or offer
                        // to add it.
                        boolean deviceExists = jsonObject.getBoolean("device_exists");
                        // getString hands back the value as text even when the server sent a JSON
                        // array, and each such string is parsed again as a JSONArray below.
                        final String device_details = jsonObject.getString("device_details");
                        final String session_details = jsonObject.getString("session_details");
                        final String location_details = jsonObject.getString("location_details");

                        //create json object from the user details fetched from the server
                        JSONObject userJson = new JSONObject(user_details);

                        //fetch user ID from user details
                        String id = userJson.getString("id");

                        //fetch username from user details
                        String username = userJson.getString("username");

                        //fetch password from the user details
                        String password = userJson.getString("password");

                        //fetch the name of the user from user details
                        String name = userJson.getString("name");

                        //fetch the contact number of the user from the user details
                        String mobile_no = userJson.getString("mobile_no");

                        //fetch the email ID of the user from user details
                        String email_id = userJson.getString("email_id");

                        //declare editor for the shared preferences
                        SharedPreferences.Editor editor;

                        //validate remember me check box status
                        if (rememberMeBox.isChecked()) {

                            //get the shared preference editor
                            editor = utils.getSharedPreferences().edit();

                            //put true for the Boolean value with key "remember_me"
                            editor.putBoolean(Config.SHARED_PREF_REMEMBER_ME, true);
                        } else {

                            //get the shared preference editor
                            editor = utils.getSharedPreferences().edit();

                            //put false for the Boolean value with key "remember_me"
                            editor.putBoolean(Config.SHARED_PREF_REMEMBER_ME, false);
                        }

                        // The signed-in flag is written through the same editor as remember-me, so
                        // both values are saved by the one commit.
                        editor.putBoolean(Config.SHARED_PREF_SIGN_IN, true);

                        //commit the editor after update
                        editor.commit();

                        //create a object of the UserProfile class with the details of user
                        UserProfile userProfile = new UserProfile(1, username, password, "", name, "", "", "", "", "", "", mobile_no, email_id, "", "", "", "", "", id);

                        //validate if user profile exists in the database
                        if (dbHelper.getUserProfileCount() == 0) {

                            //if account not exists, save the user profile in the table database
                            dbHelper.addUserProfile(userProfile);
                        } else {

                            //if account exists, update the user profile in the account database
                            dbHelper.updateUserProfile(userProfile);
                        }

                        //create the devices list json array from the received data
                        JSONArray devices = new JSONArray(device_details);

                        //clear all the existing devices
                        dbHelper.deleteVenues();

                        //iterate the loop for each device
                        for (int i = 0; i < devices.length(); i++) {

                            //fetch the JSONObject at current index
                            JSONObject data = devices.getJSONObject(i);

                            //create the Venue object
                            Venue venue = new Venue(data.getInt("id"),
                                    data.getString("device_id"),
                                    data.getString("device"),
                                    data.getString("platform"),
                                    data.getString("version"),
                                    data.getString("push_id"),
                                    data.getString("service_status"),
                                    data.getString("alarm_status"),
                                    data.getString("session_id"));

                            //add Venue object to table database
                            dbHelper.addVenue(venue);
                        }

                        //create session list array from the received data
                        JSONArray sessions = new JSONArray(session_details);

                        //clear the database to save new entries of sessions
                        dbHelper.deleteSessions();

                        //add the session data to the database
                        for (int i = 0; i < sessions.length(); i++) {

                            // Devices, sessions and location records all follow the same pattern:
                            // delete every stored row, then insert each server entry, so the local
                            // tables mirror the response and an empty array leaves a table empty.
                            JSONObject data = sessions.getJSONObject(i);

                            //create the session object from the server response data
                            Session session = new Session(data.getInt("id"), data.getString("device_id"), data.getString("created_at"), data.getString("destroyed_at"));

                            //add data into the table database
                            dbHelper.addSession(session);
                        }

                        //create location list array from the received data
                        JSONArray locations = new JSONArray(location_details);

                        //clear the database to save new entries of locations
                        dbHelper.deleteLocationRecords();

                        //add the location data to the database
                        for (int i = 0; i < locations.length(); i++) {

                            //fetch JSONObject at current index
                            JSONObject data = locations.getJSONObject(i);

                            //prepare LocationRecord object with the data
                            LocationRecord locationRecord = new LocationRecord(data.getInt("id"),
                                    data.getString("session_id"),
                                    data.getString("latitude"),
                                    data.getString("longitude"),
                                    data.getString("ip_address"),
                                    data.getString("speed"),
                                    data.getString("direction"),
                                    data.getString("distance"),
                                    data.getString("location_method"),
                                    data.getString("accuracy"),
                                    data.getString("extra_info"),
                                    data.getString("event_type"),
                                    data.getString("gps_time"),
                                    data.getString("updated_at"));

                            //add the objects to the table database
                            dbHelper.addLocationRecord(locationRecord);
                        }

                        //validate if this device is already added to the account
                        if (deviceExists) {

                            //go to home page if the device exists
                            goToHome();
                        } else {

                            //ask user for adding the device to account
                            askToAddDevice();
                        }
                    } catch (Exception exception) {
                        // Reached when the response is not the expected JSON or any database step
                        // throws; the user sees the generic error dialog.
                        utils.showDialog(getResources().getString(R.string.str_error_message), getResources().getString(R.string.str_unknown_error_message));
                    }
                }
            });
        } catch (Exception e) {
            // Reached only when building the body or starting the post throws, before any response
            // exists.
            utils.showDialog(getResources().getString(R.string.str_error_message), getResources().getString(R.string.str_unknown_error_message));
        }
    }

    /**
     * Method that send add device request to the server
     */
    private void registerDevice() {

        // Any exception while building the request falls to the generic error dialog at the end.
        try {

            //fetch the user profile details from the database
            UserProfile userProfile = UserProfile.findById(1L);

            //create a String variable
            String user_id = null;

            //get the user id from the user profile
            if (userProfile != null) {
                // Without a stored profile user_id stays null, and JSONObject.put with a null
                // value removes the key, so the body then carries no user_id.
                user_id = userProfile.getUserId();
            }

            //create Json object to hold the data
            JSONObject jsonObject = new JSONObject();

            //add the user ID to the json object
            jsonObject.put("user_id", user_id);

            //add the device IMEI
            jsonObject.put("device_id", utils.getImei(activity));

            //add the device model
            jsonObject.put("device", utils.getDeviceName());

            //add the user device platform
            jsonObject.put("platform", Config.PLATFORM);

            //add the android version of device
            jsonObject.put("version", utils.getPlatformVersion());

            //add the device push id from firebase
            jsonObject.put("push_id", utils.getFirebaseRegId());

            //To use the post parameters of request
            postData("https://server.example/mobile_tracker/v1/customer/android/index.php/add_device", jsonObject.toString());

            //set call back object for the post call done in the background
            setCallback(new StringCallback() {
                @Override
                public void onResult(String result) {
                    // After the toast, signIn posts again with the username and password still
                    // held from validateInput, so the stored data is refreshed and the new
                    // deviceExists flag decides the next screen.
                    try {
                        //create the json object from the response data
                        JSONObject jsonObject = new JSONObject(result);

                        //fetch data message from the response
                        String message = jsonObject.getString("message");

                        //show toast for the verification message
                        utils.showToast(message);

                        //perform sign in after adding device
                        signIn();
                    } catch (Exception exception) {
                        // A reply without a message key lands here, and signIn is then not
                        // repeated.
                        utils.showDialog(getResources().getString(R.string.str_error_message), getResources().getString(R.string.str_unknown_error_message));
                    }
                }
            });
        } catch (Exception e) {
            // Covers failures while building the add_device body or starting the post.
            utils.showDialog(getResources().getString(R.string.str_error_message), getResources().getString(R.string.str_unknown_error_message));
        }
    }

    /**
     * Method that show dialog for getting user consent to add the device
     */
    private void askToAddDevice() {

        //Alert Dialog for getting consent from user
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        //set title for Alert Dialog
        builder.setTitle(getResources().getString(R.string.str_alert_message));

        //set the message for the dialog
        builder.setMessage(getResources().getString(R.string.str_do_you_want_to_add_this_device_for_monitoring_the_location));

        //adds button click listener for "yes"
        builder.setPositiveButton(getResources().getString(R.string.str_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The dialog is closed before the request starts, so it cannot be pressed twice.
                dialog.dismiss();

                registerDevice();
            }
        });

        //adds button click listener for "no"
        builder.setNegativeButton(getResources().getString(R.string.str_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Declining still completes the sign-in: the data is already saved and the user
                // goes home without adding this device.
                dialog.dismiss();

                goToHome();
            }
        });

        //create the dialog
        AlertDialog alertDialog = builder.create();

        //show the dialog
        alertDialog.show();
    }

    /**
     * Method that used to start the HomeActivity
     */
    private void goToHome() {

        // finish removes the sign-in screen, so Back from home does not return to it.
        Intent intent = new Intent(activity, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Method that used to start the SignUpActivity
     */
    private void openRegister() {

        // This screen stays open underneath, so Back from registration returns here.
        Intent intent = new Intent(activity, SignUpActivity.class);
        startActivity(intent);
    }

    /**
     * Method that used to start the ForgetPasswordActivity regarding password reset
     */
    private void openForgotPassword() {

        // Sign-in stays on the back stack, so the user comes back to it after resetting the
        // password.
        Intent intent = new Intent(activity, ForgetPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // signIn runs only after validateInput passes, because it sends the username and
            // password fields that validateInput fills.
            case R.id.tableRowSubmit:

                //validate the user inputs
                if (validateInput()) {
                    signIn();
                }
                break;

            case R.id.tableRowRegister:

                // Registration opens on top of this screen and needs no validation.
                openRegister();
                break;

            case R.id.textViewForgotPassword:

                openForgotPassword();
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        // Reports this screen to analytics under TAG.
        utils.updateFirebaseAnalytics(1, TAG);

        // MobileAds is initialised with the banner unit string before the AdView from the layout
        // loads its request.
        MobileAds.initialize(getApplicationContext(), activity.getResources().getString(R.string.admob_unit_id_banner));
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        getSupportActionBar();

        setTitle(R.string.activity_title_sign_in);

        //initialize
        forgotPasswordView = findViewById(R.id.textViewForgotPassword);
        // All the views must be found here before the callback below, because initForm
        // dereferences each of them.
        usernameField = findViewById(R.id.editTextUsername);
        passwordField = findViewById(R.id.editTextPassword);
        rememberMeBox = findViewById(R.id.checkboxRememberMe);
        submitRow = findViewById(R.id.tableRowSubmit);
        registerRow = findViewById(R.id.tableRowRegister);

        //set callback to initialize data regarding 'Login'
        setCallback(new VoidCallback() {
            @Override
            public void onComplete() {
                // initForm runs only through this callback; until then the form has no click
                // listeners and no stored credentials filled in.
                initForm();
            }
        });

        //check the permissions versions of Android
        checkPermissions();
    }

    /**
     * The log TAG for development
     */
    public static final String TAG = SignInActivity.class.getSimpleName();
}
