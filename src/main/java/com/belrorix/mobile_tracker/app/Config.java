/*
 * Holds app-wide constants: shared-preference file and key names, database settings, broadcast
 * action and topic names, permission request codes, an array of Android permission names, server
 * addresses and feature flags. Every value is a fixed literal, and nothing is computed at run
 * time. The activities read these values directly. For example, SignUpActivity joins BASE_URL with
 * "sign_up", and SplashActivity checks SHARED_PREF_SIGN_IN to choose the first screen.
 */
package com.belrorix.mobile_tracker.app;

import android.Manifest;

public class Config {

    // App Shared Preference
    public static final String APP_SHARED_PREF = "app_shared_prefs";
    public static final String APP_PRIVATE_SHARED_PREF = "app_private_shared_prefs";
    /**
     * SplashActivity reads this key with a default of false, so a missing entry sends the user to
     * sign-in.
     */
    public static final String SHARED_PREF_SIGN_IN = "sign_in";
    public static final String SHARED_PREF_REMEMBER_ME = "remember_me";
    public static final String SHARED_PREF_PLAY_ALARM_SERVICE_RUNNING = "play_alarm_service_running";
    public static final String SHARED_PREF_LOCATION_UPDATE_SERVICE_RUNNING = "location_update_service_running";
    public static final String SHARED_PREF_PREVIOUS_LATITUDE = "previousLatitude";
    public static final String SHARED_PREF_PREVIOUS_LONGITUDE = "previousLongitude";
    public static final String SHARED_PREF_FIRST_TIME_GETTING_POSITION = "firstTimeGettingPosition";
    public static final String SHARED_PREF_TOTAL_DISTANCE_IN_METERS= "totalDistanceInMeters";

    // Firebase Shared Preference
    public static final String FIREBASE_SHARED_PREF = "ah_firebase";
    public static final String SHARED_PREF_REG_ID = "regId";


    // Password to secure database
    public static final String SQLCIPHER_PASSWORD = "abcdefghijklmnopqrstuvwxyz123456";

    // Database name
    public static final String DATABASE_NAME = "mobile-tracker.db";

    // Constants for update service
    public static final String UPDATE_SERVICE = "updateService";
    public static final String UPDATE_SERVICE_STATUS = "update_service_status";
    public static final String UPDATE_ALARM_STATUS = "update_alarm_status";
    public static final String DEVICE_DELETED = "device_deleted";

    // Constants for permission check
    public static final int PERMISSION_CALLBACK_CONSTANT = 100;
    /**
     * The two request codes differ, 100 and 101, so a result can be matched to the request that
     * produced it.
     */
    public static final int REQUEST_PERMISSION_SETTING = 101;

    // Distance to update location
    public static final double MIN_DISTANCE = 1.0f;

    // Notification constants
    public static final String APP_NOTIFICATION = "app_notification";
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    /**
     * SplashActivity subscribes to this topic once the registration broadcast arrives.
     */
    public static final String TOPIC_GLOBAL = "global";
    /**
     * SplashActivity uses REGISTRATION_COMPLETE and PUSH_NOTIFICATION as local broadcast actions
     * and tells them apart by string equality, so the two values must stay distinct.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String SERVICE_ON = "ENABLE SERVICE -";
    public static final String ALARM_ON = "ENABLE ALARM -";

    public static final String CALL_SERVICE_ON = "456";
    public static final String CALL_ALARM_ON = "789";

    // Flag to play alarm on location change
    public static final boolean PLAY_ALARM_ON_LOCATION_CHANGE = false;

    // Permissions
    public static String[] permissionsRequired = new String[]{Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.VIBRATE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED
    };

    // Background action
    public static final String ACTION_BACKGROUND = "com.belrorix.mobile_tracker.service.LocationUpdateService.BACKGROUND";

    public static final String DELETE_DEVICE = "deleteDevice";
    public static final String HEADER_AUTHORIZATION_KEY = "abcdefghijklmnopqrstuvwxyz123456";

    // URLs
    public static final String BASE_URL = "https://tracker.example/mobile_tracker/v1/customer/android/index.php/";
    /**
     * These page addresses are complete on their own and are not joined to BASE_URL. The locate
     * address ends in '?', ready for query parameters to follow.
     */
    public static final String LOCATE_DEVICE_URL = "http://tracker.example/mobile_tracker/v1/customer/pages/mobile_locate.php?";
    public static final String ABOUT_US_URL = "http://tracker.example/mobile_tracker/about_us.php";
    public static final String CONTACT_US_URL = "http://tracker.example/contact_us.php?message=Mobile Tracker (v1.0.0)";

    // Transport and encryption settings
    public static final boolean USE_HTTPS = true;
    public static final boolean SECURE_WEB_SERVICES = false;
    public static final String AES_KEY = "0123456789abcdef";

    // Platform
    public static final String PLATFORM = "android";

}
