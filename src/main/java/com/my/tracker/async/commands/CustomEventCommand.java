/*
 * Records a custom event under the given name, in a store opened and closed for this one run.
 */
package com.my.tracker.async.commands;

import android.content.Context;

import com.my.tracker.Tracker;
import com.my.tracker.database.Database;
import com.my.tracker.factories.EventFactory;
import com.my.tracker.models.events.Event;

public class CustomEventCommand extends Command<Boolean> {

    private final String name;

    public CustomEventCommand(final String trackerId, final String name, final Tracker tracker,
            final Context context) {
        // The constructor takes no database, so execute always opens its own.
        super(null, context);
        this.name = name;
    }

    /**
     * A name the factory refuses records nothing.
     */
    @Override
    protected Boolean run(final Database db) {
        final Event event = EventFactory.createCustomEvent(name, null);
        // The result is false both when the factory returns no event and when the insert fails.
        return event != null && db.insert(event);
    }
}
