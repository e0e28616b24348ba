/*
 * Callback with no result. AppActivity uses it to run a screen's setup once its permissions are
 * granted.
 */
package com.belrorix.mobile_tracker.d;

/**
 * Callback for a task that completes without a result
 */
public interface VoidCallback {

    void onComplete();
}
