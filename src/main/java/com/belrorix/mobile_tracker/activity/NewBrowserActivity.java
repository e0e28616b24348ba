/*
 * Shows a server-hosted location page for one device inside a WebView, signed in with the stored
 * account. onCreate builds the layout, banner ad and action bar, finds the WebView and
 * ProgressBar, and registers a callback whose onComplete calls loadLocationPage. That method reads
 * the device_id extra, loads the profile stored under id 1, configures the WebView through
 * setupWebView and POSTs username, password and device_id to the page. The WebViewClient shows or
 * hides the progress bar and refreshes the options menu on every page start, finish or error. A
 * touch listener pins horizontal movement to the X where the touch began.
 */
package com.belrorix.mobile_tracker.activity;

import android.annotation.SuppressLint;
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
import com.belrorix.mobile_tracker.d.VoidCallback;
import com.belrorix.mobile_tracker.c.UserProfile;

/**
 * @see NewBrowserActivity
 * <p/>
 * This activity will handle provide the view to locate the device
 * from the web with the authenticated using user details
 */
public class NewBrowserActivity extends AppActivity {

    /**
     * WebView
     */
    private WebView webView;

    /**
     * ProgressBar
     */
    private ProgressBar progressBar;

    /**
     * UserProfile
     */
    private UserProfile account;

    /**
     * The location URL
     */
    private String url;

    /**
     * The device ID
     */
    private String deviceId;

    /**
     * The start X position of touch event
     */
    private float touchStartX;

    /**
     * Load the location page from the server using WebView
     */
    private void loadLocationPage() {

        //get the device ID from the passing extra data
        deviceId = getIntent().getStringExtra("device_id");

        //fetch the User Account details
        account = UserProfile.findById(1L);

        //validate the user account
        if(account == null) {
            //show toast for error
            utils.showToast(getResources().getString(R.string.str_unknown_error_message));

            //perform signout
            signOut();
            // Stop here: without a profile there are no credentials to post, and setupWebView and
            // postUrl never run.
            return;
        }

        //initialize the webview for loading the location page
        setupWebView();

        //generate the URL of the location page
        url = "https://server.example/mobile_tracker/v1/customer/pages/mobile_locate.php";

        //post the credentials in the request body, to keep them out of the URL
        webView.postUrl(url, ("username="+Uri.encode(account.getUsername())+"&password="+Uri.encode(account.getPassword())+"&device_id="+Uri.encode(deviceId)).getBytes());
    }

    /**
     * Method that handles the configuration of WebView
     */
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    private void setupWebView() {

        //WebView Chrome client
        webView.setWebChromeClient(new WebChromeClientImpl(activity));

        //WebView client with ProgressBar updates
        webView.setWebViewClient(new WebViewClient() {

            /**
             * Callback method when WebView page loaded
             * @param view View
             * @param url URL
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                // The finished and error callbacks both hide the bar, so it ends hidden however a
                // load ends; invalidateOptionsMenu makes the menu rebuild for the new page state.
                super.onPageFinished(view, url);

                //stop progressBar
                progressBar.setVisibility(View.GONE);

                //refresh menu
                activity.invalidateOptionsMenu();
            }

            /**
             * Callback method when WebView page started
             * @param view View
             * @param url URL
             * @param favicon Favicon
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for every navigation, including links followed inside the page through
                // shouldOverrideUrlLoading, so the bar reappears for each of them.
                super.onPageStarted(view, url, favicon);

                //to start progress bar
                progressBar.setVisibility(View.VISIBLE);

                //refresh menu
                activity.invalidateOptionsMenu();
            }

            /**
             * Callback method when WebView rose an error
             * @param view View
             * @param request WebResourceRequest
             * @param error WebResourceError
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload receives a WebResourceRequest and is called for failures of any
                // resource the page requests, not only the main document.
                super.onReceivedError(view, request, error);

                //hide loading dialog
                progressBar.setVisibility(View.GONE);

                //refresh the activity UI
                activity.invalidateOptionsMenu();
            }

            /**
             * Extra options for the WebView page
             * @param view View
             * @param url URL
             * @return boolean
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links beginning with mailto: or tel: are handed to another app through
                // ACTION_VIEW, e.g. "tel:123"; any other URL, such as an https link, stays in this
                // WebView.
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    // loadUrl issues a plain GET, so the body sent by postUrl in loadLocationPage
                    // is not sent again for pages reached this way.
                    webView.loadUrl(url);
                }
                // Returning true tells WebView that this method has handled the URL itself, so
                // WebView does not also load it.
                return true;
            }
        });

        //enable JavaScript in WebView
        webView.getSettings().setJavaScriptEnabled(true);

        //disable the horizontal scroll bar
        webView.setHorizontalScrollBarEnabled(false);

        //to restrict horizontal scroll using touch event listener
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // if more than one pointer (ie. more than one finger) then skip as it might be a pinch
                if (event.getPointerCount() > 1) {
                    // Returning true consumes the event, so the WebView does not receive gestures
                    // that use two or more fingers, such as a pinch.
                    return true;
                }

                // else return the X coord to its start to stop 'scrolling'
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Remembers where the finger went down; every later event of the same
                        // gesture is moved back to this X.
                        touchStartX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Moving each later event to the start X leaves only vertical motion for
                        // the WebView; e.g. a drag from x=100 to x=300 reaches it with x=100
                        // throughout, while Y changes normally.
                        event.setLocation(touchStartX, event.getY());
                        break;
                }
                // Returning false passes the adjusted event on, so vertical scrolling and taps
                // still reach the WebView.
                return false;
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        // Reports this screen to analytics under TAG.
        utils.updateFirebaseAnalytics(1, TAG);

        // MobileAds is initialised with the banner unit string before the AdView from the layout
        // loads its request.
        MobileAds.initialize(getApplicationContext(), activity.getResources().getString(R.string.admob_unit_id_banner));
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The action bar can be absent, depending on the theme, so the Up button is enabled only
        // when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        setTitle(R.string.activity_title_browser);

        // Both views must be assigned here, before the callback below exists, because
        // loadLocationPage and the WebViewClient dereference them.
        webView = activity.findViewById(R.id.webView);
        progressBar = activity.findViewById(R.id.progressBar);

        //set callback
        setCallback(new VoidCallback() {
            @Override
            public void onComplete() {
                // The location page is loaded only through this callback; nothing else in the
                // activity calls loadLocationPage.
                loadLocationPage();
            }
        });

        //check the permissions versions of Android
        checkPermissions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Up closes this screen and returns to whichever activity started it.
                finish();
                break;
        }

        // The super handler still runs after finish, and its result is what the method returns.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the context it is built with; since it overrides no callbacks, chrome events get
     * WebChromeClient's default handling.
     */
    private class WebChromeClientImpl extends WebChromeClient {
        Context context;

        /**
         * Constructor
         * @param context Context
         */
        public WebChromeClientImpl(Context context) {
            this.context = context;
        }
    }

    /**
     * The log TAG for development
     */
    public static final String TAG = "NewBrowserActivity";
}
