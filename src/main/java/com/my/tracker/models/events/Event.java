/*
 * The fields every tracker event exposes to the store, one getter per stored column, plus setRowId
 * for the id the store assigns and toJson for sending.
 */
package com.my.tracker.models.events;

import java.util.List;

import org.json.JSONObject;

public interface Event {

    void setRowId(long rowId);

    String getType();

    String getLabel();

    String getPrimaryValue();

    String getExtras();

    String getParams();

    List<Long> getTimestamps();

    long getFirstTimestamp();

    long getSkippedTimestamps();

    long getSessionTime();

    /**
     * The event as it is sent.
     */
    JSONObject toJson();
}
