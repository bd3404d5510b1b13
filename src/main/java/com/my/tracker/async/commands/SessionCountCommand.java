/*
 * Counts stored rows named session, in a store opened and closed for this one call.
 */
package com.my.tracker.async.commands;

import android.content.Context;

import com.my.tracker.database.Database;

/**
 * The number of recorded session events.
 */
public class SessionCountCommand extends Command<Long> {

    public SessionCountCommand(final Context context) {
        super(null, context);
    }

    @Override
    protected Long run(final Database db) {
        // The string matches the type SessionEvent passes to its base class and insert writes to
        // the name column.
        return db.count("session");
    }
}
