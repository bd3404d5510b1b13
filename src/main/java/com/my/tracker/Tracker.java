/*
 * Holds a tracker id, set once at construction and read back through getId.
 */
package com.my.tracker;

public class Tracker {

    private final String id;

    public Tracker(final String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
