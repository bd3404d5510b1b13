/*
 * Holds the state every event type shares: the type name, row id, timestamps, skip count, session
 * time, and the string slots label, primary value, extras and params. Subclasses fill these slots
 * and read them back in their own toJson. The string fields start as "" and the setters turn null
 * into "", so the getters return non-null strings.
 */
package com.my.tracker.models.events;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseEvent implements Event {

    /**
     * -1 marks an event that has not been stored; createEventByName sets the real row id.
     */
    private long rowId = -1;
    private String type;
    private String label = "";
    private String primaryValue = "";
    private String extras = "";
    private String params = "";
    private long skippedTimestamps = 0;
    private List<Long> timestamps;
    private long sessionTime = 0;
    private long sessionCount = 0;

    public BaseEvent(final String type) {
        this(type,
             null);
    }

    public BaseEvent(final String type,
                     final List<Long> timestamps) {
        this.type = type;
        // The given list is stored as is, not copied, so later changes by the caller show through
        // getTimestamps.
        List<Long> eventTimestamps = timestamps;
        if (eventTimestamps == null) {
            // defaults to the current time in seconds
            eventTimestamps = new ArrayList<>();
            // Integer division drops the milliseconds, e.g. 1700000000123 ms becomes 1700000000 s.
            eventTimestamps.add(System.currentTimeMillis() / 1000);
        }
        this.timestamps = eventTimestamps;
    }

    @Override
    public void setRowId(final long rowId) {
        this.rowId = rowId;
    }

    @Override
    public String getType() {
        return type;
    }

    protected void setSkippedTimestamps(final long skippedTimestamps) {
        this.skippedTimestamps = skippedTimestamps;
    }

    public long getRowId() {
        return rowId;
    }

    protected void setLabel(final String label) {
        this.label = label == null ? "" : label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setSessionTime(final long sessionTime) {
        this.sessionTime = sessionTime;
    }

    @Override
    public String getPrimaryValue() {
        return primaryValue;
    }

    protected void setPrimaryValue(final String primaryValue) {
        this.primaryValue = primaryValue == null ? "" : primaryValue;
    }

    @Override
    public String getExtras() {
        return extras;
    }

    protected void setExtras(final String extras) {
        this.extras = extras == null ? "" : extras;
    }

    @Override
    public String getParams() {
        return params;
    }

    protected void setParams(final String params) {
        this.params = params == null ? "" : params;
    }

    @Override
    public List<Long> getTimestamps() {
        return timestamps;
    }

    @Override
    public long getFirstTimestamp() {
        // Returns 0 instead of throwing when the list is empty. The install and referrer events
        // send only this value, not the whole list.
        if (timestamps != null && timestamps.size() > 0)
            return timestamps.get(0);
        return 0;
    }

    @Override
    public long getSkippedTimestamps() {
        return skippedTimestamps;
    }

    @Override
    public long getSessionTime() {
        return sessionTime;
    }
}
