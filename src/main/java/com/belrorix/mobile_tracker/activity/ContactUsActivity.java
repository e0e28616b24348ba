/*
 * Shows the contact page in an embedded WebView below a banner ad. onCreate sets up analytics, the
 * ad, the up button and the views, and registers a permission listener whose completion runs
 * initPage. initPage reads the device_id extra, looks up the profile with id 1, configures the
 * WebView and loads Config.CONTACT_US_URL. The WebView client toggles the progress bar and
 * refreshes the options menu as pages load, and hands mailto and tel links to other apps. A touch
 * listener keeps scrolling vertical.
 */
package com.belrorix.mobile_tracker.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.belrorix.mobile_tracker.R;
import com.belrorix.mobile_tracker.app.Config;
import com.belrorix.mobile_tracker.c.UserProfile;
import com.belrorix.mobile_tracker.d.VoidCallback;

public class ContactUsActivity extends AppActivity {

    public static final String screenName = ContactUsActivity.class.getSimpleName();

    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    private String deviceId;
    private UserProfile customer;
    /**
     * X position of the last ACTION_DOWN, reused to pin later events of the same gesture to that
     * column.
     */
    private float touchStartX;

    /**
     * Without a profile with id 1, the user sees the generic error toast and is signed out.
     */
    private void initPage() {
        deviceId = getIntent().getStringExtra("device_id");
        customer = UserProfile.findById(1L);
        if (customer == null) {
            utils.showToast(getResources().getString(R.string.str_unknown_error_message));
            signOut();
        }

        configureWebView();
        url = Config.CONTACT_US_URL;
        webView.loadUrl(url);
    }

    /**
     * Page start shows the progress bar, and finish or error hides it. Each of these also calls
     * invalidateOptionsMenu so the menu is rebuilt for the new page state.
     */
    private void configureWebView() {
        webView.setWebChromeClient(new ContactUsChromeClient(activity));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                activity.invalidateOptionsMenu();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                activity.invalidateOptionsMenu();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
                activity.invalidateOptionsMenu();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    webView.loadUrl(url);
                }
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        // Ignore multi-touch and keep the x of the initial touch to block horizontal scrolling
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                // A second finger consumes the event, so pinch zoom and other multi-touch gestures
                // never reach the page.
                if (ev.getPointerCount() > 1) {
                    return true;
                }

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = ev.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Rewriting x to the down position turns a drag from (100, 50) to (180,
                        // 300) into (100, 300) for the WebView, so only vertical movement remains.
                        ev.setLocation(touchStartX, ev.getY());
                        break;
                }
                // Returning false lets the WebView still handle the adjusted event for scrolling
                // and taps.
                return false;
            }
        });
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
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
        setTitle(R.string.activity_title_contact_us);

        // Both views must be found before initPage runs, because configureWebView uses them.
        webView = activity.findViewById(R.id.webView);
        progressBar = activity.findViewById(R.id.progressBar);

        setPermissionListener(new VoidCallback() {
            @Override public void onComplete() {
                initPage();
            }
        });
        checkPermissions();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only stores the context it is given and overrides nothing, so it behaves as a plain
     * WebChromeClient.
     */
    private class ContactUsChromeClient extends WebChromeClient {

        Context context;

        public ContactUsChromeClient(Context context) {
            this.context = context;
        }
    }
}
