/*
 * Lets the user change the password of the stored profile with id 1. onCreate sets up analytics, a
 * banner ad, the up button and the form fields. It then registers a permission listener whose
 * completion wires the submit row and loads the profile. A tap on the submit row runs
 * validateForm, which copies the three fields into instance state. Only if that passes does
 * submitChangePassword send the username, old password and new password as JSON; the reply's
 * message is shown as a toast and the user is signed out.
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
import com.belrorix.mobile_tracker.c.UserProfile;
import com.belrorix.mobile_tracker.d.StringCallback;
import com.belrorix.mobile_tracker.d.VoidCallback;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppActivity implements View.OnClickListener {

    public static final String screenName = ChangePasswordActivity.class.getSimpleName();

    /**
     * Taken from the profile in initCustomer, and left null when no profile with id 1 exists.
     */
    private String username;

    private UserProfile customer;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private TableRow submitRow;
    /**
     * Filled by validateForm from the inputs and read by submitChangePassword, so validation must
     * run before each submit.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    /**
     * Runs only from the permission listener, so the submit row does nothing until that callback
     * fires. The loaded profile supplies both the username sent to the server and the stored
     * password that validateForm compares against.
     */
    private void initCustomer() {
        submitRow.setOnClickListener(this);

        customer = UserProfile.findById(1L);
        if (customer != null) {
            username = customer.getUsername();
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, setting an error only on that
     * field. For example, an empty old password yields only the invalid-old-password error, and
     * the new and confirm fields are not checked. Returns true only when the old password equals
     * the stored one, the new one is non-empty and the confirmation equals it exactly.
     */
    private boolean validateForm() {
        oldPassword = oldPasswordInput.getText().toString();
        newPassword = newPasswordInput.getText().toString();
        confirmPassword = confirmPasswordInput.getText().toString();

        if (oldPassword.length() <= 0) {
            oldPasswordInput.setFocusable(true);
            oldPasswordInput.setError(getResources().getString(R.string.str_invalid_old_password));
        } else if (customer == null || !oldPassword.equals(customer.getPassword())) {
            // the entered old password must match the stored one
            oldPasswordInput.setFocusable(true);
            oldPasswordInput.setError(getResources().getString(R.string.str_incorrect_old_password));
        } else if (newPassword.length() <= 0) {
            newPasswordInput.setFocusable(true);
            newPasswordInput.setError(getResources().getString(R.string.str_invalid_new_password));
        } else if (confirmPassword.length() <= 0 || !confirmPassword.equals(newPassword)) {
            confirmPasswordInput.setFocusable(true);
            confirmPasswordInput.setError(getResources().getString(R.string.str_password_do_not_match));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Only reached after validateForm passes, which requires a non-null profile, so username is
     * set here. Builds a JSON body with the keys username, old_password and new_password and posts
     * it; any exception while building or posting shows the generic error dialog.
     */
    private void submitChangePassword() {
        try {
            JSONObject json = new JSONObject();
            json.put("username", username);
            json.put("old_password", oldPassword);
            json.put("new_password", newPassword);

            postData("https://tracker.example/mobile_tracker/v1/customer/android/index.php/change_password",
                    json.toString());
            // The reply must be a JSON object with a string "message". It is shown as a toast and
            // the user is then signed out whatever the message says. A non-JSON reply, or one
            // without a message, shows the generic error dialog and does not sign out.
            setCallback(new StringCallback() {
                @Override public void onResult(String response) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        String message = jsonResponse.getString("message");
                        utils.showToast(message);

                        signOut();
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
        // Only the submit row is registered with this listener, so other ids fall through without
        // action.
        switch (view.getId()) {
            case R.id.tableRowSubmit:
                if (validateForm()) {
                    submitChangePassword();
                }
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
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
        setTitle(R.string.activity_title_change_password);

        oldPasswordInput = findViewById(R.id.editTextOldPassword);
        newPasswordInput = findViewById(R.id.editTextNewPassword);
        confirmPasswordInput = findViewById(R.id.editTextConfirmPassword);
        submitRow = findViewById(R.id.tableRowSubmit);

        // The views are looked up above before this listener is set, because initCustomer
        // registers the click listener on submitRow.
        setPermissionListener(new VoidCallback() {
            @Override public void onComplete() {
                initCustomer();
            }
        });
        checkPermissions();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button closes this screen, and the item is still passed on to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
