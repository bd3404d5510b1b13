/*
 * Stores a ready-made purchase event through EventCommand's insert, on the caller's database or on
 * one opened for the run when that is null.
 */
package com.my.tracker.async.commands;

import android.content.Context;

import com.my.tracker.Tracker;
import com.my.tracker.database.Database;
import com.my.tracker.models.events.PurchaseEvent;

public class PurchaseCommand extends EventCommand {

    public PurchaseCommand(final String trackerId, final PurchaseEvent event, final Database database,
            final Tracker tracker, final Context context) {
        super(trackerId, event, database, tracker, context);
    }
}
