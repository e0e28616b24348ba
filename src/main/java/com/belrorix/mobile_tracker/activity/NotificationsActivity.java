/*
 * Lists the stored notification log entries and lets the user clear them. onCreate sets up the
 * layout, banner ad, action bar and Clear button, then registers a callback whose onComplete runs
 * cancelNotifications. That method dismisses every notification this app is showing and then fills
 * the RecyclerView from dbHelper through setupRecyclerView. The list kept in notifications is
 * shared by the adapter and the clear dialog, so deleting the rows, notifying the adapter and
 * clearing that list keep the database, the list and the screen in step.
 */
package com.belrorix.mobile_tracker.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.belrorix.mobile_tracker.R;
import com.belrorix.mobile_tracker.adapter.NotificationAdapter;
import com.belrorix.mobile_tracker.d.VoidCallback;
import com.belrorix.mobile_tracker.c.LogEntry;
import com.belrorix.mobile_tracker.e.DividerItemDecoration;
import com.belrorix.mobile_tracker.e.RecyclerItemClickListener;

import java.util.List;

/**
 * @see NotificationsActivity
 * <p/>
 * This activity class lists the received notifications
 * and lets the user clear them
 */
public class NotificationsActivity extends AppActivity {

    /**
     * RecyclerView
     */
    RecyclerView recyclerView;

    /**
     * Button
     */
    Button clearButton;

    /**
     * NotificationAdapter
     */
    NotificationAdapter adapter;

    /**
     * The list of notifications received
     */
    List<LogEntry> notifications;

    /**
     * Method that cancels all the current notifications
     */
    private void cancelNotifications() {

        //get the instance of NotificationManager
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //cancel all the notifications
        notificationManager.cancelAll();

        //set up the recycler view after cancelling
        setupRecyclerView();
    }

    /**
     * Method that carries out operations to render the adapter items in the recycler view
     */
    private void setupRecyclerView() {

        //fetch all the stored notifications
        notifications = dbHelper.getNotifications();

        //instantiate the adapter
        adapter = new NotificationAdapter(activity, notifications);

        //generate the layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

        //set the layout manager to recycler view
        recyclerView.setLayoutManager(layoutManager);

        //enable the nested scrolling for recycler view
        recyclerView.setNestedScrollingEnabled(true);

        //add the line divider for separating the items
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        //add default item animator for adding the operations for item change
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //set the adapter to recycler view
        recyclerView.setAdapter(adapter);

        //add the click listener for listening the item clicks on RecyclerView
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            // Both item handlers are empty, so taps and long presses on a row do nothing.
            @Override
            public void onItemLongPress(View childView, int position) {

            }

            @Override
            public void onClick(View view, int position) {

            }
        }));

        //notify adapter for changes
        adapter.notifyDataSetChanged();
    }

    /**
     * Display a confirm dialog to clear all notifications
     */
    private void showClearConfirmDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The question text is written inline, while the button labels come from string resources.
        builder.setMessage("Do you really want to clear notifications?");
        builder.setNegativeButton(activity.getResources().getString(R.string.str_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing No only closes the dialog; the database and the list are left
                // untouched.
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(activity.getResources().getString(R.string.str_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The database rows are deleted first, so the entries do not return the next time
                // the list is loaded from dbHelper.
                dbHelper.deleteNotifications();
                // The count must be read before clear(); afterwards it would be 0 and no rows
                // would leave the screen, e.g. 5 entries give notifyItemRangeRemoved(0, 5).
                adapter.notifyItemRangeRemoved(0,notifications.size());
                // Clearing the shared list empties the adapter's data too, since the adapter was
                // built on this same list object.
                notifications.clear();
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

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

        setTitle(R.string.activity_title_notifications);

        //initialize
        recyclerView = findViewById(R.id.recyclerView);
        // The button's click leads only to the confirm dialog; the actual delete runs from the
        // dialog's Yes button.
        clearButton = findViewById(R.id.btnClear);

        //add on click listener to 'Clear' button
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearConfirmDialog();
            }
        });

        //set callback
        setCallback(new VoidCallback() {
            @Override
            public void onComplete() {
                // cancelNotifications both dismisses the shown notifications and builds the list,
                // so the RecyclerView stays empty until this callback runs.
                cancelNotifications();
            }
        });

        //check the permissions versions of Android
        checkPermissions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Up starts HomeActivity instead of calling finish, and returning true keeps the super
            // handler from also acting on the item.
            case android.R.id.home:
                Intent intent = new Intent(activity, HomeActivity.class);
                startActivity(intent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The log TAG for development
     */
    public static final String TAG = "NotificationsActivity";
}
