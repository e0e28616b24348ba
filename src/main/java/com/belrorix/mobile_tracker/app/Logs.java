/*
 * Passes debug messages straight through to Log.d.
 */
package com.belrorix.mobile_tracker.app;

import android.util.Log;

/**
 * Debug logging for development
 */
public class Logs {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
