/*
 * Stores a ready-made install referrer event through EventCommand's insert, on the caller's
 * database or on one opened for the run when that is null.
 */
package com.my.tracker.async.commands;

import android.content.Context;

import com.my.tracker.Tracker;
import com.my.tracker.database.Database;
import com.my.tracker.models.events.ExtendedReferrerEvent;

public class ReferrerCommand extends EventCommand {

    public ReferrerCommand(final String trackerId, final ExtendedReferrerEvent event,
            final Database database, final Tracker tracker, final Context context) {
        super(trackerId, event, database, tracker, context);
    }
}
