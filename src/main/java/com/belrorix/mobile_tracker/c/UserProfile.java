/*
 * Immutable profile of the signed-in user, made of an int row id and eighteen string fields.
 * findById looks up a stored profile through the shared DatabaseHelper instance. getValues exports
 * the string fields in constructor order, so the database code can depend on that position order.
 * Only a few fields have getters. The others can be read only through getValues.
 */
package com.belrorix.mobile_tracker.c;

import com.belrorix.mobile_tracker.util.DatabaseHelper;

/**
 * @see UserProfile
 * <p/>
 * The account of the signed in user as stored on the device.
 */
public class UserProfile {

    /**
     * The row id
     */
    private final int id;

    /**
     * The profile fields, in constructor order
     */
    private final String username, password, middleName, displayName, gender, birthDate, address,
            city, state, country, phone, email, website, photoUrl, company, jobTitle, language, userId;

    /**
     * All eighteen fields after id are Strings, so the argument order must match the parameter
     * order exactly. getValues returns them in that same order.
     */
    public UserProfile(int id, String username, String password, String middleName, String displayName,
                       String gender, String birthDate, String address, String city, String state,
                       String country, String phone, String email, String website, String photoUrl,
                       String company, String jobTitle, String language, String userId) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.middleName = middleName;
        this.displayName = displayName;
        this.gender = gender;
        this.birthDate = birthDate;
        this.address = address;
        this.city = city;
        this.state = state;
        this.country = country;
        this.phone = phone;
        this.email = email;
        this.website = website;
        this.photoUrl = photoUrl;
        this.company = company;
        this.jobTitle = jobTitle;
        this.language = language;
        this.userId = userId;
    }

    /**
     * Fetch the stored user profile with the given id
     *
     * @return the profile, or null when there is none or no database helper exists yet
     */
    public static UserProfile findById(long id) {
        // The no-argument getInstance is used here. This method returns null when that call
        // returns null and does not create the helper itself.
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        return dbHelper == null ? null : dbHelper.getUserProfile(id);
    }

    public int getId() {
        return id;
    }

    /**
     * The 18 text fields after the id, in constructor order (for the database)
     */
    public String[] getValues() {
        // The order of this array is fixed. Index 0 is username and index 17 is userId, so
        // anything that maps it to columns relies on these positions.
        return new String[]{username, password, middleName, displayName, gender, birthDate, address,
                city, state, country, phone, email, website, photoUrl, company, jobTitle, language, userId};
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getUserId() {
        return userId;
    }
}
