/*
 * Hosts a PreferenceFragment built from pref_settings in the activity's content area. onCreate
 * reuses a SettingsFragment that is already attached to android.R.id.content, e.g. one restored
 * after recreation, or replaces it with a new one. The fragment sets the ringtone preference
 * summary from its stored URI and opens the Contact Us and About Us activities from their
 * preferences. On tree clicks it lets the Up button dismiss nested preference screens and keeps
 * the ringtone summary in step with the chosen tone.
 */
package com.belrorix.mobile_tracker.activity;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrorix.mobile_tracker.R;

/**
 * @see SettingsActivity
 * <p>
 * This is the activity class that handles operations
 * perform in the "Settings" screen
 */
public class SettingsActivity extends AppActivity {

    /**
     * Method that handles all the operations, set title and inflating the UI
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Reports this screen to analytics under TAG.
        utils.updateFirebaseAnalytics(1, TAG);
        setTitle(R.string.activity_title_settings);

        FragmentManager fragmentManager = getFragmentManager();

        // After a configuration change the fragment manager restores the earlier fragment, so it
        // is looked up here rather than always added.
        settingsFragment = (SettingsFragment) fragmentManager.findFragmentById(android.R.id.content);

        // A new fragment replaces the content only when none is found or the found one is not
        // exactly SettingsFragment (a subclass fails the getClass check too), so a restored
        // fragment is not added twice.
        if (settingsFragment == null || !settingsFragment.getClass().equals(SettingsFragment.class)) {
            settingsFragment = new SettingsFragment();
            fragmentManager.beginTransaction().replace(android.R.id.content, settingsFragment).commit();
        }

        // The action bar can be absent, depending on the theme, so the Up button is enabled only
        // when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        setTitle(R.string.activity_title_settings);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Up starts HomeActivity rather than finishing, and returning true skips the super
                // handler.
                Intent intent = new Intent(activity, HomeActivity.class);
                startActivity(intent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Static so the framework can recreate it on its own; it reaches the host activity through
     * getActivity() in onCreate.
     */
    public static class SettingsFragment extends PreferenceFragment {

        /**
         * SettingsActivity
         */
        private SettingsActivity settingsActivity;

        //support for Dialogs in android preferences
        private void attachDialogDismissOnHome(final PreferenceScreen preferenceScreen) {

            //get the hosted Dialog
            final Dialog dialog = preferenceScreen.getDialog();

            // A preference screen that has not been shown as a dialog returns null here, and then
            // nothing is attached.
            if (dialog != null) {

                //get the "UP" button in the action bar
                View homeBtn = dialog.findViewById(android.R.id.home);

                // The dialog may have no view with android.R.id.home, in which case there is no Up
                // button to wire.
                if (homeBtn != null) {

                    View.OnClickListener dismissDialogClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    };

                    // Make the Up button's container clickable as well, so that a tap
                    // anywhere on it dismisses the dialog.

                    ViewParent homeBtnContainer = homeBtn.getParent();

                    // Picks the widest view that wraps the Up button: its grandparent when that is
                    // a LinearLayout, else its FrameLayout container, else the button itself when
                    // it has no FrameLayout parent.
                    if (homeBtnContainer instanceof FrameLayout) {
                        ViewGroup containerParent = (ViewGroup) homeBtnContainer.getParent();
                        if (containerParent instanceof LinearLayout) {
                            containerParent.setOnClickListener(dismissDialogClickListener);
                        } else {
                            ((FrameLayout) homeBtnContainer).setOnClickListener(dismissDialogClickListener);
                        }
                    } else {
                        homeBtn.setOnClickListener(dismissDialogClickListener);
                    }
                }
            }
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            // The preferences must be inflated here before any findPreference call below, or those
            // lookups would find nothing.
            addPreferencesFromResource(R.xml.pref_settings);

            // Kept for the intents and ringtone lookups made later from the click and change
            // listeners.
            settingsActivity = (SettingsActivity) getActivity();

            //added to initialize default ring tone summary
            RingtonePreference ringtonePreference = (RingtonePreference) getPreferenceManager().findPreference(getString(R.string.pref_key_new_message_notification_ringtone));

            // An empty default means that a preference never saved reads as silent below.
            final String ringToneString = ringtonePreference.getSharedPreferences().getString(ringtonePreference.getKey(), "");
            // The raw stored string is set first and is then replaced by one of the three branches
            // below.
            ringtonePreference.setSummary(ringToneString);

            if (TextUtils.isEmpty(ringToneString)) {
                // Empty values correspond to 'silent' (no ringtone).
                ringtonePreference.setSummary(R.string.pref_title_ringtone_silent);

            } else {
                // getRingtone returns null when the URI cannot be resolved to a ringtone, which is
                // the case handled next.
                Ringtone ringtone = RingtoneManager.getRingtone(ringtonePreference.getContext(), Uri.parse(ringToneString));

                if (ringtone == null) {
                    // Clear the summary if there was a lookup error.
                    ringtonePreference.setSummary(null);
                } else {
                    // Set the summary to reflect the new ringtone display name.
                    String name = ringtone.getTitle(ringtonePreference.getContext());
                    // The summary shows the ringtone's display title instead of its URI string.
                    ringtonePreference.setSummary(name);
                }
            }

            //add click listener to "Contact Us" in the settings
            Preference contactUsPreference = findPreference(getString(R.string.pref_title_contact_us));

            //listen to the clicks on menu "Contact Us"
            contactUsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                // Returning true marks the click as handled by this listener.
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent intent = new Intent(settingsActivity, ContactUsActivity.class);
                    startActivity(intent);
                    return true;
                }
            });

            //add click listener to "About Us" in the settings
            Preference aboutUsPreference = findPreference(getString(R.string.pref_title_about_us));

            //listen to the clicks on menu "About Us"
            aboutUsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Opens the About Us screen on top of the settings, which stay on the back
                    // stack.
                    Intent intent = new Intent(settingsActivity, AboutUsActivity.class);
                    startActivity(intent);
                    return true;
                }
            });
        }

        @Override
        public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {

            // The super result is ignored; this method always returns false at its end.
            super.onPreferenceTreeClick(preferenceScreen, preference);

            // A nested screen shown as a dialog gets a handler so the Up button dismisses it.
            if (preference instanceof PreferenceScreen) {
                attachDialogDismissOnHome((PreferenceScreen) preference);
            }

            if (preference instanceof RingtonePreference) {
                final RingtonePreference ringtonePreference = (RingtonePreference) preference;

                // A new change listener is set on every click, replacing the previous one, and it
                // updates the summary from the newly chosen URI.
                ringtonePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        // newValue is the chosen ringtone URI as a String, so it can be parsed
                        // directly.
                        Ringtone ringtone = RingtoneManager.getRingtone(settingsActivity, Uri.parse((String) newValue));
                        ringtonePreference.setSummary(ringtone.getTitle(settingsActivity));
                        return true;
                    }
                });

                // When the key is missing, the text "defValue" is parsed as the URI to look up.
                String ringToneString = preference.getSharedPreferences().getString(preference.getKey(), "defValue");
                Ringtone ringtone = RingtoneManager.getRingtone(settingsActivity, Uri.parse(ringToneString));
                // The summary is refreshed from the stored URI each time the ringtone preference
                // is clicked.
                ringtonePreference.setSummary(ringtone.getTitle(settingsActivity));
            }

            // Returning false here does not stop the ringtone picker or nested screen from being
            // shown by the framework.
            return false;
        }
    }

    /**
     * The custom SettingsFragment
     */
    private SettingsFragment settingsFragment;

    /**
     * The log TAG for development
     */
    public static final String TAG = "SettingsActivity";
}
