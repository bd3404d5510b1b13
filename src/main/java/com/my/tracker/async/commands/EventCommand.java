/*
 * Stores one prebuilt event and reports whether the insert worked; a successful insert also gives
 * the event its row id.
 */
package com.my.tracker.async.commands;

import android.content.Context;

import com.my.tracker.Tracker;
import com.my.tracker.database.Database;
import com.my.tracker.models.events.Event;

public class EventCommand extends Command<Boolean> {

    private final Event event;

    public EventCommand(final String trackerId, final Event event, final Database database,
            final Tracker tracker, final Context context) {
        super(database, context);
        this.event = event;
    }

    @Override
    protected Boolean run(final Database db) {
        // Returns false when the store rejects the row; the event's row id is then left unset.
        return db.insert(event);
    }
}
