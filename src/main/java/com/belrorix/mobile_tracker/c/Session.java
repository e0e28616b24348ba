/*
 * Immutable record of one tracking session: a row id, the device id, and creation and end
 * timestamps kept as strings.
 */
package com.belrorix.mobile_tracker.c;

/**
 * @see Session
 * <p/>
 * A tracking session of a device
 */
public class Session {

    private final int id;
    /**
     * Both timestamps are strings, and destroyedAt is stored as passed with no check.
     */
    private final String deviceId, createdAt, destroyedAt;

    public Session(int id, String deviceId, String createdAt, String destroyedAt) {
        this.id = id;
        this.deviceId = deviceId;
        this.createdAt = createdAt;
        this.destroyedAt = destroyedAt;
    }

    public int getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDestroyedAt() {
        return destroyedAt;
    }
}
