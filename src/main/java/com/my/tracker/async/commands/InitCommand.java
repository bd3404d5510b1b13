/*
 * Checks that the store opens for writing; the first open runs Database.onCreate, which creates
 * the events table.
 */
package com.my.tracker.async.commands;

import android.content.Context;

import com.my.tracker.database.Database;

/**
 * Opens the store, creating it on the first run.
 */
public class InitCommand extends Command<Boolean> {

    public InitCommand(final Context context) {
        super(null, context);
    }

    @Override
    protected Boolean run(final Database db) {
        return db.getWritableDatabase().isOpen();
    }
}
