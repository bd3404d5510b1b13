/*
 * Records a launch-type event whose type is the given internal name, with no params, on the
 * caller's database or on one opened for the run.
 */
package com.my.tracker.async.commands;

import android.content.Context;

import com.my.tracker.Tracker;
import com.my.tracker.database.Database;
import com.my.tracker.factories.EventFactory;

public class NamedEventCommand extends Command<Boolean> {

    private final String internalName;

    public NamedEventCommand(final String internalName, final String trackerId, final Database database,
            final Tracker tracker, final Context context) {
        super(database, context);
        this.internalName = internalName;
    }

    @Override
    protected Boolean run(final Database db) {
        return db.insert(EventFactory.createLaunchEvent(internalName, null));
    }
}
