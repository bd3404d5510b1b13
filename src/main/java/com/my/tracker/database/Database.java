/*
 * Persists tracker events in one SQLite table and rebuilds them later. insert flattens an Event's
 * getters into columns and joins its timestamps with commas. getEvents reads every row in id
 * order, splits the timestamps back into longs and hands each row to
 * EventFactory.createEventByName. count tallies rows by name, and the helper creates the table
 * through onCreate on first open.
 */
package com.my.tracker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.my.tracker.factories.EventFactory;
import com.my.tracker.models.events.Event;

/**
 * The tracker's event store, one row per event. Every instance opens the same file.
 */
public class Database extends SQLiteOpenHelper {

    private static final String TABLE = "events";
    /**
     * The columns EventFactory.createEventByName takes, in its order. Timestamps are comma-joined.
     */
    private static final String CREATE = "CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "name TEXT NOT NULL, custom_name TEXT, primary_value TEXT, extras TEXT, params TEXT, "
            + "session_time INTEGER, timestamps TEXT, skipped INTEGER)";

    public Database(final Context context) {
        // Version 1 with an empty onUpgrade: the table only ever comes from onCreate, and no
        // migration step exists.
        super(context, "mytracker.db", null, 1);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Runs only when the file holds no database yet, on the first getWritableDatabase or
        // getReadableDatabase call.
        db.execSQL(CREATE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    /**
     * On success the new row id is set on the event.
     */
    public boolean insert(final Event event) {
        final ContentValues values = new ContentValues();
        values.put("name", event.getType());
        values.put("custom_name", event.getLabel());
        values.put("primary_value", event.getPrimaryValue());
        values.put("extras", event.getExtras());
        values.put("params", event.getParams());
        values.put("session_time", event.getSessionTime());
        // A list [100, 250] is stored as "100,250"; an empty list is stored as "", which getEvents
        // reads back as no timestamps.
        values.put("timestamps", TextUtils.join(",", event.getTimestamps()));
        values.put("skipped", event.getSkippedTimestamps());
        // SQLiteDatabase.insert returns -1 on failure instead of throwing.
        final long rowId = getWritableDatabase().insert(TABLE, null, values);
        if (rowId == -1) {
            return false;
        }
        event.setRowId(rowId);
        return true;
    }

    /**
     * All rows, oldest first, rebuilt by EventFactory.createEventByName.
     */
    public List<Event> getEvents() {
        final List<Event> events = new ArrayList<>();
        // Ordering by the autoincrement id gives insertion order, and try-with-resources closes
        // the cursor even if a row throws.
        try (Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                final List<Long> timestamps = new ArrayList<>();
                // Column indexes follow the CREATE order, so 7 is timestamps; each piece must
                // parse as a long, or Long.valueOf throws out of getEvents.
                for (String timestamp : TextUtils.split(c.getString(7), ",")) {
                    timestamps.add(Long.valueOf(timestamp));
                }
                // Columns 0 to 8 go in order as id, name, custom_name, primary_value, extras,
                // params, session_time, the parsed timestamps and skipped.
                events.add(EventFactory.createEventByName(c.getLong(0), c.getString(1), c.getString(2),
                        c.getString(3), c.getString(4), c.getString(5), c.getLong(6), timestamps, c.getLong(8)));
            }
        }
        return events;
    }

    public long count(final String name) {
        // The name is bound as a parameter and must match exactly; a name with no rows gives 0.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "name = ?", new String[]{name});
    }
}
