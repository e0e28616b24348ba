/*
 * Callback for a task that finishes with one string result. AppActivity.postData calls it on the
 * UI thread with the server's reply.
 */
package com.belrorix.mobile_tracker.d;

/**
 * Callback for a task that completes with a String result, such as a server answer
 */
public interface StringCallback {

    void onResult(String result);
}
