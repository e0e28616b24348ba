/*
 * Lists the device records stored in the local database as two-line rows and opens
 * NewBrowserActivity for the device that is tapped. The list is loaded and the RecyclerView is set
 * up only after the base class permission check succeeds. The menu opens notifications, settings
 * and change password, or signs out. The adapter and the click handler both read the shared
 * devices field, so its positions always match the rows shown.
 */
package com.belrorix.mobile_tracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.belrorix.mobile_tracker.R;
import com.belrorix.mobile_tracker.c.Venue;
import com.belrorix.mobile_tracker.d.VoidCallback;
import com.belrorix.mobile_tracker.e.DividerItemDecoration;
import com.belrorix.mobile_tracker.e.RecyclerItemClickListener;

import java.util.List;

/**
 * @see HomeActivity
 * <p/>
 * This activity class lists the devices of the account; a tap opens the location of a device
 */
public class HomeActivity extends AppActivity {

    /**
     * RecyclerView
     */
    RecyclerView recyclerView;

    /**
     * The devices of the account
     */
    List<Venue> devices;

    /**
     * Method that renders the stored devices in the recycler view
     */
    private void setupRecyclerView() {

        // Read once from the database. Devices added later do not appear until this setup runs
        // again.
        devices = dbHelper.getVenues();

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // A vertical divider matches the vertical LinearLayoutManager set just above.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(new DeviceAdapter());

        //open the location page of the tapped device
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemLongPress(View childView, int position) {

            }

            @Override
            public void onClick(View view, int position) {
                // The adapter position of the tapped row indexes the same devices list that the
                // adapter renders.
                Intent intent = new Intent(activity, NewBrowserActivity.class);
                // NewBrowserActivity reads the device through the "device_id" extra key, so both
                // places must use the same key.
                intent.putExtra("device_id", devices.get(position).getDeviceId());
                startActivity(intent);
            }
        }));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // TAG is a static constant, so it can be used here even though it is declared at the end
        // of the class.
        utils.updateFirebaseAnalytics(1, TAG);

        MobileAds.initialize(getApplicationContext(), activity.getResources().getString(R.string.admob_unit_id_banner));
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        setTitle(R.string.activity_title_home);

        recyclerView = findViewById(R.id.recyclerView);

        // The listener is set before checkPermissions, which may call it immediately.
        setPermissionListener(new VoidCallback() {
            @Override
            public void onComplete() {
                setupRecyclerView();
            }
        });

        checkPermissions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true to consume the event. Any other item, including up navigation,
        // goes to the superclass.
        switch (item.getItemId()) {

            case R.id.action_notifications:
                startActivity(new Intent(activity, NotificationsActivity.class));
                return true;

            case R.id.action_settings:
                startActivity(new Intent(activity, SettingsActivity.class));
                return true;

            case R.id.action_change_password:
                startActivity(new Intent(activity, ChangePasswordActivity.class));
                return true;

            case R.id.action_sign_out:
                signOut();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows of device name and device id
     */
    private class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

        /**
         * Uses the platform two-line row, whose text views have the ids text1 and text2.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView device, deviceId;

            ViewHolder(View view) {
                super(view);
                device = view.findViewById(android.R.id.text1);
                deviceId = view.findViewById(android.R.id.text2);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The device name goes on the first line and the device id on the second.
            holder.device.setText(devices.get(position).getDevice());
            holder.deviceId.setText(devices.get(position).getDeviceId());
        }

        @Override
        public int getItemCount() {
            // The adapter is only set after devices has been assigned, so the list is not null
            // when this is called.
            return devices.size();
        }
    }

    /**
     * The log TAG for development
     */
    public static final String TAG = "HomeActivity";
}
