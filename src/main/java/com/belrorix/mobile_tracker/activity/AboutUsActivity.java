/*
 * Shows a web page from a configured address inside a WebView, with a banner ad and an up button
 * that closes the screen. The page loads only after the base class permission check succeeds. The
 * listener that loads the URL is registered before checkPermissions is called, because that check
 * may run the listener at once.
 */
package com.belrorix.mobile_tracker.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.belrorix.mobile_tracker.R;
import com.belrorix.mobile_tracker.app.Config;
import com.belrorix.mobile_tracker.d.VoidCallback;

/**
 * The About us page, loaded from the server in a WebView
 */
public class AboutUsActivity extends AppActivity {

    public static final String screenName = AboutUsActivity.class.getSimpleName();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        utils.updateFirebaseAnalytics(1, screenName);

        // The banner ad unit id string is passed as the second argument to MobileAds.initialize,
        // before the ad view requests its first ad.
        MobileAds.initialize(this.getApplicationContext(), activity.getResources()
              .getString(R.string.admob_unit_id_banner));
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        setTitle(R.string.activity_title_about_us);

        final WebView webView = findViewById(R.id.webView);
        // Without a WebViewClient, links in the page would open in an external browser instead of
        // in this WebView.
        webView.setWebViewClient(new WebViewClient());

        // When every permission is already granted, this listener runs at once inside
        // checkPermissions. Otherwise it runs later, from onRequestPermissionsResult.
        setPermissionListener(new VoidCallback() {
            @Override public void onComplete() {
                webView.loadUrl(Config.ABOUT_US_URL);
            }
        });
        checkPermissions();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow only closes this screen, which returns to whichever screen opened it.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
