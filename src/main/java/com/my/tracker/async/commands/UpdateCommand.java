/*
 * Compares the package's install and update times and stores an update event with the version name
 * and the update time in seconds.
 */
package com.my.tracker.async.commands;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.my.tracker.Tracker;
import com.my.tracker.database.Database;
import com.my.tracker.factories.EventFactory;

/**
 * Records the installed version only when the package was updated after it was installed.
 */
public class UpdateCommand extends Command<Boolean> {

    public UpdateCommand(final String trackerId, final Database database, final Tracker tracker,
            final Context context) {
        super(database, context);
    }

    @Override
    protected Boolean run(final Database db) {
        final PackageInfo info = packageInfo();
        // Equal times, for example both 5000 ms, mean there was no update, so false is returned;
        // missing package info also gives false.
        if (info == null || info.lastUpdateTime <= info.firstInstallTime) {
            return false;
        }
        // The update time goes from milliseconds to seconds, so 7000 is stored as 7.
        return db.insert(EventFactory.createUpdateEvent(info.versionName, null, null, null, null,
                                                        info.lastUpdateTime / 1000));
    }
}
