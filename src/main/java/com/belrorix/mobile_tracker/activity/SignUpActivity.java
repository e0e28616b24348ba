/*
 * Collects sign-up details from five text fields, checks them locally and posts them as JSON to
 * the server's sign_up endpoint. onCreate binds the views and wires the submit row only once the
 * inherited permission check reports completion, so until then this class attaches no click
 * listener to the row. A tap on the row runs validateInput, which copies the field text into the
 * string fields. submitSignUp then reads those copies, so it must only run after a successful
 * validation. A reply carrying a message is shown as a toast and leads to the sign-in screen; any
 * other outcome shows a generic error dialog.
 */
package com.belrorix.mobile_tracker.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.belrorix.mobile_tracker.R;
import com.belrorix.mobile_tracker.app.Config;
import com.belrorix.mobile_tracker.d.StringCallback;
import com.belrorix.mobile_tracker.d.VoidCallback;

import org.json.JSONObject;

public class SignUpActivity extends AppActivity implements View.OnClickListener {
    public static final String TAG = SignUpActivity.class.getSimpleName();
    private EditText usernameField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private EditText nameField;
    private EditText emailField;
    private TableRow submitRow;
    /**
     * Snapshots of the field text taken by validateInput and sent by submitSignUp; username also
     * serves as the mobile number.
     */
    private String username;
    private String password;
    private String confirmPassword;
    private String name;
    private String email;


    /**
     * Called only from the permission callback set in onCreate, so the submit row responds only
     * after the permission check has completed.
     */
    private void registerSubmitListener() {

        submitRow.setOnClickListener(this);

    }


    /**
     * Checks fields in on-screen order and stops at the first failure, putting an error on just
     * that field and returning false. It returns true only when every check passes. For example,
     * username "98765" has 5 characters and fails at once, so the password is never examined. Only
     * the length of the username is checked, not whether its characters are digits.
     */
    private boolean validateInput() {

        username = usernameField.getText().toString();
        password = passwordField.getText().toString();
        confirmPassword = confirmPasswordField.getText().toString();
        name = nameField.getText().toString();
        email = emailField.getText().toString();

        EditText textInput;
        int textId;

        // The username is the 10-digit mobile number
        if (username.length() != 10) {
            textInput = usernameField;
            usernameField.setFocusable(true);
            textId = R.string.str_invalid_username;
        } else if (password.length() <= 0) {
            textInput = passwordField;
            passwordField.setFocusable(true);
            textId = R.string.str_invalid_password;
        } else if (confirmPassword.length() <= 0 || !password.equals(confirmPassword)) {
            textInput = confirmPasswordField;
            confirmPasswordField.setFocusable(true);
            textId = R.string.str_invalid_confirm_password;
        } else if (name.length() <= 0) {
            textInput = nameField;
            nameField.setFocusable(true);
            textId = R.string.str_invalid_name;
        }  else if (email.length() <= 0 || !email.contains("@") || !email.substring(email.indexOf("@")).contains(".")) {
            textInput = emailField;
            emailField.setFocusable(true);
            textId = R.string.str_invalid_email_id;
        } else
            return true;

        // Reached only from a failing branch, so textInput and textId are always assigned here.
        textInput.setError(getResources().getString(textId));

        return false;
    }


    /**
     * Builds the request from the values validateInput stored, so calling it without a prior
     * successful validation would send stale or null data.
     */
    private void submitSignUp() {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            jsonObject.put("name", name);
            // The server receives the username a second time under mobile_number.
            jsonObject.put("mobile_number", username);
            jsonObject.put("email_id", email);

            postData(Config.BASE_URL + "sign_up", jsonObject.toString());

            // Handles the response text. A JSON object with a string "message" is shown as a toast
            // and the user is sent to sign-in. A reply that isn't JSON or lacks "message" throws
            // and falls to the error dialog without navigating.
            setCallback(new StringCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String message = jsonObject.getString("message");
                        utils.showToast(message);
                        goToSignIn();
                    } catch (Exception e) {
                        utils.showDialog(getResources().getString(R.string.str_error_message), getResources().getString(R.string.str_unknown_error_message));
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures while building the JSON or starting the post.
            utils.showDialog(getResources().getString(R.string.str_error_message), getResources().getString(R.string.str_unknown_error_message));
        }

    }


    @Override
    public void onClick(View v) {

        // Only the submit row is handled; clicks from any other view fall through.
        switch (v.getId()) {
            case R.id.tableRowSubmit:
                if (validateInput()) {
                    submitSignUp();
                }
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        utils.updateFirebaseAnalytics(1, TAG);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(), activity.getResources().getString(R.string.admob_unit_id_banner));

        // Gets the ad view defined in the layout.
        AdView adView = findViewById(R.id.adView);

        // Create an ad request to load the ad with.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad.
        adView.loadAd(adRequest);

        // getSupportActionBar() returns null when the theme has no action bar, hence the guard.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        setTitle(R.string.activity_title_sign_up);

        // The views are bound before checkPermissions below, so submitRow is already set when the
        // permission callback registers its listener.
        usernameField = findViewById(R.id.editTextUsername);
        passwordField = findViewById(R.id.editTextPassword);
        confirmPasswordField = findViewById(R.id.editTextConfirmPassword);
        nameField = findViewById(R.id.editTextName);
        emailField = findViewById(R.id.editTextEmailId);
        submitRow = findViewById(R.id.tableRowSubmit);

        setPermissionListener(new VoidCallback() {
            @Override
            public void onComplete() {
                registerSubmitListener();
            }
        });

        checkPermissions();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes this screen, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
