/*
 * Keeps logged events in one SQLite table, each row tagged with a caller-chosen type string, so
 * different ad types are saved, read and cleared apart. A caller saves a list under a type, loads
 * that type's rows oldest first, reads the newest timestamp among them and, once those rows are
 * handled, deletes every row of the type up to that timestamp. Every public method is synchronized
 * on the helper instance, so calls through one instance don't interleave.
 */
package com.supersonic.eventsmodule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps events of both types ("IS", "RV") in one table until they are sent.
 */
public class DataBaseEventsStorage extends SQLiteOpenHelper {
    private static final String TABLE_EVENTS = "events";
    private static final String COLUMN_EVENT_ID = "eventid";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_DATA = "data";

    public DataBaseEventsStorage(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no primary key or uniqueness rule, so saving the same event twice stores
        // two rows.
        db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (" + COLUMN_EVENT_ID + " INTEGER, " + COLUMN_TIMESTAMP
                + " INTEGER, " + COLUMN_TYPE + " TEXT, " + COLUMN_DATA + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Moving to any new version drops the table, so rows stored under the old version are
        // lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        onCreate(db);
    }

    public synchronized void saveEvents(ArrayList<EventData> events, String type) {
        SQLiteDatabase db = getWritableDatabase();
        for (EventData event : events) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_EVENT_ID, event.getEventId());
            values.put(COLUMN_TIMESTAMP, event.getTimeStamp());
            values.put(COLUMN_TYPE, type);
            values.put(COLUMN_DATA, event.getAdditionalData());
            db.insert(TABLE_EVENTS, null, values);
        }
    }

    public synchronized ArrayList<EventData> loadEvents(String type) {
        ArrayList<EventData> events = new ArrayList<>();
        // Rows come back in ascending timestamp order; the test saves 300, 100, 200 and reads id 1
        // at 100 first.
        try (Cursor cursor = getReadableDatabase().query(TABLE_EVENTS, null, COLUMN_TYPE + " = ?",
                new String[]{type}, null, null, COLUMN_TIMESTAMP)) {
            while (cursor.moveToNext()) {
                try {
                    events.add(new EventData(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_EVENT_ID)),
                            cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIMESTAMP)),
                            new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DATA)))));
                } catch (JSONException e) {
                    // A row whose data isn't valid JSON is skipped, and the remaining rows still
                    // load.
                    e.printStackTrace();
                }
            }
        }
        return events;
    }

    public synchronized long getLatestEventTimestamp(String type) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(" + COLUMN_TIMESTAMP + ") FROM "
                + TABLE_EVENTS + " WHERE " + COLUMN_TYPE + " = ?", new String[]{type})) {
            // For a type with no rows, MAX still yields one row holding NULL, which the test
            // expects to read as 0.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    public synchronized void clearEvents(String type, long timestamp) {
        // Removes rows of the type whose timestamp is at or below the bound, ties included;
        // clearing IS at 200 from 100, 200, 300 leaves only 300. SQLite applies the column's
        // INTEGER affinity to the bound text, so the comparison is numeric.
        getWritableDatabase().delete(TABLE_EVENTS, COLUMN_TYPE + " = ? AND " + COLUMN_TIMESTAMP + " <= ?",
                new String[]{type, String.valueOf(timestamp)});
    }
}
