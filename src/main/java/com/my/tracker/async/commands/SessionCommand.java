/*
 * Records one session event carrying the seconds spent in the app, on the caller's database or on
 * one opened for the run.
 */
package com.my.tracker.async.commands;

import android.content.Context;

import com.my.tracker.Tracker;
import com.my.tracker.database.Database;
import com.my.tracker.factories.EventFactory;
import com.my.tracker.models.events.SessionEvent;

public class SessionCommand extends Command<Boolean> {

    private final long secondsInApp;

    public SessionCommand(final String trackerId, final Database database, final Tracker tracker,
            final long secondsInApp, final Context context) {
        super(database, context);
        this.secondsInApp = secondsInApp;
    }

    @Override
    protected Boolean run(final Database db) {
        final SessionEvent event = EventFactory.createSessionEvent();
        // The time is set before the insert, so the stored row's session_time column carries it.
        event.setSessionTime(secondsInApp);
        return db.insert(event);
    }
}
