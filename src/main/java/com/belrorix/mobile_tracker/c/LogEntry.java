/*
 * Immutable record of one received notification: a title, a message and a timestamp string, all
 * stored as given.
 */
package com.belrorix.mobile_tracker.c;

/**
 * @see LogEntry
 * <p/>
 * A received push notification
 */
public class LogEntry {

    private final String title, message, timestamp;

    public LogEntry(String title, String message, String timestamp) {
        this.title = title;
        this.message = message;
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
