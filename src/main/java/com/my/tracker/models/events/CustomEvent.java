/*
 * A launch-style event of type custom. Its two constructors mirror LaunchEvent's: one builds a new
 * event, the other rebuilds a stored one with its timestamps and skipped count. Both then store
 * the name as the label, which the database saves as custom_name.
 */
package com.my.tracker.models.events;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.my.tracker.Logger;

/**
 * The type is "custom", the custom name rides as the label. The JSON is a launch event's plus "name".
 */
public class CustomEvent extends LaunchEvent {

    public CustomEvent(final String name, final String params) {
        super("custom", params);
        setLabel(name);
    }

    public CustomEvent(final String name, final String params, final List<Long> timestamps, final long skippedCount) {
        super("custom", params, timestamps, skippedCount);
        setLabel(name);
    }

    @Override
    public JSONObject toJson() {
        final JSONObject eventToSend = super.toJson();
        try {
            // A null label makes put remove the name key, so the JSON then has no name.
            eventToSend.put("name", getLabel());
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }
        return eventToSend;
    }
}
