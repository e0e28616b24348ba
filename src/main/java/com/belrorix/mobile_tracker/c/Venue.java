/*
 * Immutable record of one device on the account: a row id plus device id, name, platform, version,
 * push id, two status strings and a session id. HomeActivity lists these records and passes
 * getDeviceId to the location screen.
 */
package com.belrorix.mobile_tracker.c;

/**
 * @see Venue
 * <p/>
 * A device added to the user account
 */
public class Venue {

    private final int id;
    /**
     * The status values are strings, stored as given with no check.
     */
    private final String deviceId, device, platform, version, pushId, serviceStatus, alarmStatus, sessionId;

    /**
     * All parameters after id are Strings, so the arguments must follow this exact order.
     */
    public Venue(int id, String deviceId, String device, String platform, String version, String pushId,
                 String serviceStatus, String alarmStatus, String sessionId) {
        this.id = id;
        this.deviceId = deviceId;
        this.device = device;
        this.platform = platform;
        this.version = version;
        this.pushId = pushId;
        this.serviceStatus = serviceStatus;
        this.alarmStatus = alarmStatus;
        this.sessionId = sessionId;
    }

    public int getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDevice() {
        return device;
    }

    public String getPlatform() {
        return platform;
    }

    public String getVersion() {
        return version;
    }

    public String getPushId() {
        return pushId;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }

    public String getAlarmStatus() {
        return alarmStatus;
    }

    public String getSessionId() {
        return sessionId;
    }
}
