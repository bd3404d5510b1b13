/*
 * Base for every operation on the event store: a subclass supplies run, and execute hands it a
 * database and returns run's result. packageInfo lets subclasses read the app's own install and
 * update data from the package manager.
 */
package com.my.tracker.async.commands;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.my.tracker.Logger;
import com.my.tracker.database.Database;

/**
 * A command handed no database opens the store from its context for the run and closes it after.
 */
public abstract class Command<T> {

    protected final Context context;
    private final Database database;

    Command(final Database database,
            final Context context) {
        this.database = database;
        this.context = context;
    }

    public T execute() {
        final Database db = database != null ? database : new Database(context);
        try {
            return run(db);
        } finally {
            // The identity check closes only a database opened here, and does so even when run
            // throws, so a database passed in by the caller stays open for its owner.
            if (db != database) {
                db.close();
            }
        }
    }

    /**
     * Implementations work on the database they are given and leave it open, since execute decides
     * whether it is closed.
     */
    protected abstract T run(Database db);

    /**
     * The app's own package info, or null when it is not found.
     */
    PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Callers treat the null as nothing to record and return false.
            Logger.error(e.getMessage());
            return null;
        }
    }
}
