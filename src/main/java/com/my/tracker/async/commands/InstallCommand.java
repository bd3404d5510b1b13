/*
 * Records one install event from a caller-supplied hash, the installing package's name and the
 * first install time, in a store opened only for this run.
 */
package com.my.tracker.async.commands;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.my.tracker.database.Database;
import com.my.tracker.factories.EventFactory;

/**
 * The installer and the install time (in seconds) come from the package manager.
 */
public class InstallCommand extends Command<Boolean> {

    private final long hash;

    public InstallCommand(final long hash, final Context context) {
        super(null, context);
        this.hash = hash;
    }

    @Override
    protected Boolean run(final Database db) {
        final PackageInfo info = packageInfo();
        // Without package info there is no install time, so nothing is stored.
        if (info == null) {
            return false;
        }
        // The platform returns null here when it does not know the installer.
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // Milliseconds become seconds by integer division, so 5432 ms is stored as 5.
        return db.insert(EventFactory.createInstallEvent(hash, installer, info.firstInstallTime / 1000));
    }
}
