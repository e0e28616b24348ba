/*
 * Keeps the app's local SQLite store behind one shared helper: getInstance creates it per
 * application context or swaps it, and SQLiteOpenHelper builds the five tables through onCreate on
 * first database access. Each table's columns live in a String array. That array drives both the
 * CREATE statement and the query projection, and toValues maps an object's id and text values onto
 * the same array, so each array's order is the contract between writing and reading. Rows are
 * added one at a time and cleared a whole table at a time; only user profiles are updated or
 * fetched by id.
 */
package com.belrorix.mobile_tracker.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belrorix.mobile_tracker.app.Config;
import com.belrorix.mobile_tracker.c.LocationRecord;
import com.belrorix.mobile_tracker.c.LogEntry;
import com.belrorix.mobile_tracker.c.Session;
import com.belrorix.mobile_tracker.c.UserProfile;
import com.belrorix.mobile_tracker.c.Venue;

import java.util.ArrayList;
import java.util.List;

/**
 * @see DatabaseHelper
 * <p/>
 * The local SQLite database: the user profile, the devices, sessions and locations of the account
 * and the received notifications. One instance per application.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The database version
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Table names
     */
    private static final String TABLE_USER_PROFILE = "user_profile";
    /**
     * The names are joined into SQL without quoting, so each must stay a plain identifier.
     */
    private static final String TABLE_VENUES = "venues";
    private static final String TABLE_SESSIONS = "sessions";
    private static final String TABLE_LOCATION_RECORDS = "location_records";
    private static final String TABLE_NOTIFICATIONS = "notifications";

    /**
     * Columns of the user profile table, in UserProfile constructor order
     */
    private static final String[] USER_PROFILE_COLUMNS = {"id", "first_name", "last_name", "middle_name",
            "display_name", "gender", "birth_date", "address", "city", "state", "country", "phone", "email",
            "website", "photo_url", "company", "job_title", "language", "bio"};

    /**
     * Columns of the venues table, in Venue constructor order
     */
    private static final String[] VENUE_COLUMNS = {"id", "device_id", "device", "platform", "version",
            "push_id", "service_status", "alarm_status", "session_id"};

    /**
     * Columns of the sessions table, in Session constructor order
     */
    private static final String[] SESSION_COLUMNS = {"id", "device_id", "created_at", "destroyed_at"};

    /**
     * Columns of the location records table, in LocationRecord constructor order
     */
    private static final String[] LOCATION_RECORD_COLUMNS = {"id", "session_id", "latitude", "longitude",
            "ip_address", "speed", "direction", "distance", "location_method", "accuracy", "extra_info",
            "event_type", "gps_time", "updated_at"};

    /**
     * Columns of the notifications table
     */
    private static final String[] NOTIFICATION_COLUMNS = {"title", "message", "timestamp"};

    /**
     * The current instance
     */
    private static DatabaseHelper instance;

    /**
     * The application context the instance was made for
     */
    private final Context context;

    /**
     * Private so getInstance is the only way in; the file is not opened here, because
     * SQLiteOpenHelper opens or creates it on the first getReadableDatabase or getWritableDatabase
     * call.
     */
    private DatabaseHelper(Context context) {
        super(context, Config.DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Get the instance for the application of the given context,
     * replacing an instance made for another application
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // Holding the application context keeps the static instance from retaining a short-lived
        // context such as an Activity; the given context is the fallback when it has no
        // application context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Contexts are compared by identity, so a new Application object closes the old helper and
        // opens a fresh one on the same database name.
        if (instance != null && instance.context != appContext) {
            instance.close();
            instance = null;
        }
        if (instance == null) {
            instance = new DatabaseHelper(appContext);
        }
        return instance;
    }

    /**
     * Get the current instance
     *
     * @return the instance, or null when none was made yet
     */
    public static synchronized DatabaseHelper getInstance() {
        // Never creates an instance; a caller that runs before any getInstance(Context) gets null.
        return instance;
    }

    /**
     * Build the CREATE TABLE statement for the given columns, the first one being the integer id
     */
    private static String createTable(String table, String idType, String[] columns) {
        // Only the first column gets idType and every other column is TEXT; for example the
        // sessions call yields CREATE TABLE sessions (id INTEGER, device_id TEXT, created_at TEXT,
        // destroyed_at TEXT).
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (" + columns[0] + " " + idType);
        for (int i = 1; i < columns.length; i++) {
            sql.append(", ").append(columns[i]).append(" TEXT");
        }
        return sql.append(")").toString();
    }

    /**
     * Runs once, on first access, when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the profile id is a primary key; venue, session and location ids are plain
        // integers, so inserting the same id twice keeps both rows.
        db.execSQL(createTable(TABLE_USER_PROFILE, "INTEGER PRIMARY KEY", USER_PROFILE_COLUMNS));
        db.execSQL(createTable(TABLE_VENUES, "INTEGER", VENUE_COLUMNS));
        db.execSQL(createTable(TABLE_SESSIONS, "INTEGER", SESSION_COLUMNS));
        db.execSQL(createTable(TABLE_LOCATION_RECORDS, "INTEGER", LOCATION_RECORD_COLUMNS));
        // Written by hand because this id is generated rather than supplied, and
        // NOTIFICATION_COLUMNS leaves the id out, so createTable would give title the id type.
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATIONS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title TEXT, message TEXT, timestamp TEXT)");
    }

    /**
     * Any version change drops every table, including the stored profile and notifications, and
     * rebuilds them empty; nothing is migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_PROFILE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VENUES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION_RECORDS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
        onCreate(db);
    }

    /**
     * Put the id and the text values into ContentValues under the given columns
     */
    private static ContentValues toValues(String[] columns, int id, String... values) {
        // columns[0] always gets the id as an integer and values[i] goes to columns[i + 1]; for
        // example toValues(SESSION_COLUMNS, 5, "d1", "t1", "t2") gives id=5, device_id=d1,
        // created_at=t1, destroyed_at=t2.
        ContentValues contentValues = new ContentValues();
        contentValues.put(columns[0], id);
        // Passing more values than columns.length - 1 throws ArrayIndexOutOfBoundsException.
        // Passing fewer leaves the trailing columns out, so an insert stores NULL there and an
        // update leaves them unchanged.
        for (int i = 0; i < values.length; i++) {
            contentValues.put(columns[i + 1], values[i]);
        }
        return contentValues;
    }

    /**
     * Method that returns the number of stored user profiles
     */
    public int getUserProfileCount() {
        // queryNumEntries counts the rows and returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_USER_PROFILE);
    }

    /**
     * Method that stores a user profile
     */
    public void addUserProfile(UserProfile userProfile) {
        // The getValues strings are matched by position to first_name onwards. Because of the
        // primary key, a second insert for an existing id fails and insert returns -1. That result
        // is ignored, so the stored profile stays as it was.
        getWritableDatabase().insert(TABLE_USER_PROFILE, null,
                toValues(USER_PROFILE_COLUMNS, userProfile.getId(), userProfile.getValues()));
    }

    /**
     * Method that updates the stored user profile with the same id
     */
    public void updateUserProfile(UserProfile userProfile) {
        // Rewrites every column of the row with the same id; when no row has that id, nothing is
        // written and no row is added.
        getWritableDatabase().update(TABLE_USER_PROFILE,
                toValues(USER_PROFILE_COLUMNS, userProfile.getId(), userProfile.getValues()),
                "id = ?", new String[]{String.valueOf(userProfile.getId())});
    }

    /**
     * Method that fetches the user profile with the given id
     *
     * @return the profile, or null when there is none
     */
    public UserProfile getUserProfile(long id) {
        // The id is bound as text; SQLite applies the column's integer affinity, so "1" matches
        // the stored 1.
        Cursor c = getReadableDatabase().query(TABLE_USER_PROFILE, USER_PROFILE_COLUMNS, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            // The primary key allows at most one row, so an empty cursor means no such profile.
            if (!c.moveToFirst()) {
                return null;
            }
            // Cursor indexes follow the projection, USER_PROFILE_COLUMNS, so index 0 is the id and
            // indexes 1 to 18 feed the constructor's strings in order.
            return new UserProfile(c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
                    c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8),
                    c.getString(9), c.getString(10), c.getString(11), c.getString(12), c.getString(13),
                    c.getString(14), c.getString(15), c.getString(16), c.getString(17), c.getString(18));
        } finally {
            // Closed in finally so the cursor is released on every return and when the constructor
            // throws.
            c.close();
        }
    }

    /**
     * Method that deletes all the stored devices
     */
    public void deleteVenues() {
        // A null where clause deletes every row.
        getWritableDatabase().delete(TABLE_VENUES, null, null);
    }

    /**
     * Method that stores a device
     */
    public void addVenue(Venue venue) {
        // The argument order must match VENUE_COLUMNS after id, or values land in the wrong
        // columns.
        getWritableDatabase().insert(TABLE_VENUES, null, toValues(VENUE_COLUMNS, venue.getId(),
                venue.getDeviceId(), venue.getDevice(), venue.getPlatform(), venue.getVersion(),
                venue.getPushId(), venue.getServiceStatus(), venue.getAlarmStatus(), venue.getSessionId()));
    }

    /**
     * Method that fetches all the stored devices
     */
    public List<Venue> getVenues() {
        List<Venue> venues = new ArrayList<>();
        // Sorted by id ascending; an empty table gives an empty list, never null.
        Cursor c = getReadableDatabase().query(TABLE_VENUES, VENUE_COLUMNS, null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                venues.add(new Venue(c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8)));
            }
        } finally {
            c.close();
        }
        return venues;
    }

    /**
     * Method that deletes all the stored sessions
     */
    public void deleteSessions() {
        getWritableDatabase().delete(TABLE_SESSIONS, null, null);
    }

    /**
     * Method that stores a session
     */
    public void addSession(Session session) {
        // Session ids are not unique, so the same session added twice is stored twice.
        getWritableDatabase().insert(TABLE_SESSIONS, null, toValues(SESSION_COLUMNS, session.getId(),
                session.getDeviceId(), session.getCreatedAt(), session.getDestroyedAt()));
    }

    /**
     * Method that deletes all the stored locations
     */
    public void deleteLocationRecords() {
        getWritableDatabase().delete(TABLE_LOCATION_RECORDS, null, null);
    }

    /**
     * Method that stores a location
     */
    public void addLocationRecord(LocationRecord r) {
        // Thirteen values follow the id, in LOCATION_RECORD_COLUMNS order.
        getWritableDatabase().insert(TABLE_LOCATION_RECORDS, null, toValues(LOCATION_RECORD_COLUMNS, r.getId(),
                r.getSessionId(), r.getLatitude(), r.getLongitude(), r.getIpAddress(), r.getSpeed(),
                r.getDirection(), r.getDistance(), r.getLocationMethod(), r.getAccuracy(), r.getExtraInfo(),
                r.getEventType(), r.getGpsTime(), r.getUpdatedAt()));
    }

    /**
     * Method that stores a received notification
     */
    public void addNotification(LogEntry logEntry) {
        ContentValues values = new ContentValues();
        values.put("title", logEntry.getTitle());
        values.put("message", logEntry.getMessage());
        values.put("timestamp", logEntry.getTimestamp());
        // No id is put, so AUTOINCREMENT assigns one larger than any used before; getNotifications
        // relies on that order.
        getWritableDatabase().insert(TABLE_NOTIFICATIONS, null, values);
    }

    /**
     * Method that fetches the received notifications, newest first
     */
    public List<LogEntry> getNotifications() {
        List<LogEntry> notifications = new ArrayList<>();
        // Ordered by id descending, so the last inserted comes first whatever the timestamp text
        // says. The projection leaves id out, so indexes 0 to 2 are title, message and timestamp.
        Cursor c = getReadableDatabase().query(TABLE_NOTIFICATIONS, NOTIFICATION_COLUMNS, null, null, null, null,
                "id DESC");
        try {
            while (c.moveToNext()) {
                notifications.add(new LogEntry(c.getString(0), c.getString(1), c.getString(2)));
            }
        } finally {
            c.close();
        }
        return notifications;
    }

    /**
     * Method that deletes all the received notifications
     */
    public void deleteNotifications() {
        // AUTOINCREMENT does not reuse ids after this, so notifications added later still sort as
        // newest.
        getWritableDatabase().delete(TABLE_NOTIFICATIONS, null, null);
    }
}
