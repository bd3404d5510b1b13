/*
 * An event whose type the caller supplies, carrying optional params JSON, a timestamp list and a
 * count of skipped timestamps. The short constructor builds a new event, and the long one rebuilds
 * a stored row. toJson sends every timestamp as an array, the skipped count only when positive,
 * and params as a nested object.
 */
package com.my.tracker.models.events;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.my.tracker.Logger;

/**
 * The type is the name given (invite, login, registration, launch).
 */
public class LaunchEvent extends BaseEvent {

    public LaunchEvent(final String type, final String params) {
        super(type);
        setParams(params);
    }

    public LaunchEvent(final String type, final String params, final List<Long> timestamps, final long skippedCount) {
        super(type, timestamps);
        setParams(params);
        setSkippedTimestamps(skippedCount);
    }

    @Override
    public JSONObject toJson() {
        final JSONObject eventToSend = new JSONObject();
        try {
            eventToSend.put("type", getType()).put("timestamps", new JSONArray(getTimestamps()));
            // For example, 3 skipped adds "timestamps_skipped":3, while 0 adds nothing.
            if (getSkippedTimestamps() > 0) {
                eventToSend.put("timestamps_skipped", getSkippedTimestamps());
            }
            // Params that do not parse are logged and left out.
            if (!TextUtils.isEmpty(getParams())) {
                // The parse comes last, so a failure here still leaves type and timestamps in the
                // JSON.
                eventToSend.put("params", new JSONObject(getParams()));
            }
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }
        return eventToSend;
    }
}
