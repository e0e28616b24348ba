/*
 * Immutable value holding one location report in a session. It has an int row id and thirteen
 * strings covering coordinates, network address, motion, accuracy, event and time details. Every
 * measurement is stored as text, exactly as it was given, and there is no parsing or validation.
 */
package com.belrorix.mobile_tracker.c;

/**
 * @see LocationRecord
 * <p/>
 * A location reported by a device during a session
 */
public class LocationRecord {

    private final int id;
    /**
     * Numbers such as latitude, speed and accuracy are kept as strings. A caller must parse them
     * before doing any arithmetic.
     */
    private final String sessionId, latitude, longitude, ipAddress, speed, direction, distance,
            locationMethod, accuracy, extraInfo, eventType, gpsTime, updatedAt;

    /**
     * Every parameter after id is a String, so arguments passed in the wrong order still compile.
     * The order must follow the parameter list exactly.
     */
    public LocationRecord(int id, String sessionId, String latitude, String longitude, String ipAddress,
                          String speed, String direction, String distance, String locationMethod,
                          String accuracy, String extraInfo, String eventType, String gpsTime,
                          String updatedAt) {
        this.id = id;
        this.sessionId = sessionId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.ipAddress = ipAddress;
        this.speed = speed;
        this.direction = direction;
        this.distance = distance;
        this.locationMethod = locationMethod;
        this.accuracy = accuracy;
        this.extraInfo = extraInfo;
        this.eventType = eventType;
        this.gpsTime = gpsTime;
        this.updatedAt = updatedAt;
    }

    public int getId() {
        return id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getSpeed() {
        return speed;
    }

    public String getDirection() {
        return direction;
    }

    public String getDistance() {
        return distance;
    }

    public String getLocationMethod() {
        return locationMethod;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getEventType() {
        return eventType;
    }

    public String getGpsTime() {
        return gpsTime;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
