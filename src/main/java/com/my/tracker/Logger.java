/*
 * Writes tracker messages to the Android log under one fixed tag, at error or warning level.
 */
package com.my.tracker;

import android.util.Log;

public final class Logger {

    private static final String TAG = "MyTracker";

    public static void error(final String message) {
        Log.e(TAG, message);
    }

    public static void warning(final String message) {
        Log.w(TAG, message);
    }
}
