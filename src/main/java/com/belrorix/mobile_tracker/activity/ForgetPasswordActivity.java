/*
 * Asks the server to handle a forgotten password for a given username and email address. onCreate
 * sets up analytics, a banner ad, the up button and the input views, then registers a permission
 * listener whose completion wires the submit row. A tap runs validateForm, which stores both
 * fields. If they pass, submitForgotPassword posts them as JSON and shows the reply's message as a
 * toast.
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
import com.belrorix.mobile_tracker.d.StringCallback;
import com.belrorix.mobile_tracker.d.VoidCallback;

import org.json.JSONObject;

public class ForgetPasswordActivity extends AppActivity implements View.OnClickListener {

    public static final String screenName = ForgetPasswordActivity.class.getSimpleName();
    private EditText usernameInput;
    private EditText emailInput;
    private TableRow submitRow;
    /**
     * Set by validateForm and read by submitForgotPassword, so validation always precedes sending.
     */
    private String username;
    private String emailId;

    private void setupSubmit() {
        submitRow.setOnClickListener(this);
    }

    private boolean validateForm() {
        username = usernameInput.getText().toString();
        emailId = emailInput.getText().toString();

        if (username.length() != 10) {
            usernameInput.setFocusable(true);
            usernameInput.setError(getResources().getString(R.string.str_invalid_username));
        } else if (emailId.length() <= 0 || !emailId.contains("@") || !emailId.substring(emailId.indexOf("@")).contains(".")) {
            emailInput.setFocusable(true);
            emailInput.setError(getResources().getString(R.string.str_invalid_email_id));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Sends the keys username and email_id. The user is not signed out afterwards. A reply that is
     * not JSON or lacks a string message shows the generic error dialog, as does any exception
     * while building the request.
     */
    private void submitForgotPassword() {
        try {
            JSONObject json = new JSONObject();
            json.put("username", username);
            json.put("email_id", emailId);

            postData("https://tracker.example/mobile_tracker/v1/customer/android/index.php/forgot_password",
                    json.toString());
            setCallback(new StringCallback() {
                @Override public void onResult(String response) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        String message = jsonResponse.getString("message");
                        utils.showToast(message);
                    } catch (Exception e) {
                        utils.showDialog(getResources().getString(R.string.str_error_message),
                              getResources().getString(R.string.str_unknown_error_message));
                    }
                }
            });
        } catch (Exception e) {
            utils.showDialog(getResources().getString(R.string.str_error_message),
                  getResources().getString(R.string.str_unknown_error_message));
        }
    }

    @Override public void onClick(View view) {
        // Only the submit row is registered, and only after the permission listener completes.
        switch (view.getId()) {
            case R.id.tableRowSubmit:
                if (validateForm()) {
                    submitForgotPassword();
                }
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        utils.updateFirebaseAnalytics(1, screenName);

        MobileAds.initialize(this.getApplicationContext(), activity.getResources()
              .getString(R.string.admob_unit_id_banner));
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        setTitle(R.string.activity_title_forgot_password);

        usernameInput = findViewById(R.id.editTextUsername);
        emailInput = findViewById(R.id.editTextEmailId);
        submitRow = findViewById(R.id.tableRowSubmit);

        setPermissionListener(new VoidCallback() {
            @Override public void onComplete() {
                setupSubmit();
            }
        });
        checkPermissions();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button finishes the screen, and the item still goes to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
