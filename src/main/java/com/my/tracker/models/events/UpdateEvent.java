/*
 * An app update event with a version in the extras, an optional value, and extra values merged
 * into the params JSON. The seven-argument constructor wraps its three extras in an array for the
 * main constructor, which adds them to the given params as extra_value0 to extra_value2; a null
 * array keeps the params as given. toJson sends the type, the first timestamp, the version and
 * value when not empty, and params as a nested object.
 */
package com.my.tracker.models.events;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.my.tracker.Logger;
import com.my.tracker.utils.JsonUtils;
import com.my.tracker.utils.JsonUtils.JsonBuilder;

/**
 * The version is kept in the extras, the extra values in the params JSON.
 */
public class UpdateEvent extends BaseEvent {

    public UpdateEvent(final String version, final String primaryValue, final String extraValue0,
                       final String extraValue1, final String extraValue2, final String params,
                       final List<Long> timestamps) {
        // The array always has three slots, even when all are null.
        this(version, primaryValue, new String[]{extraValue0, extraValue1, extraValue2}, params, timestamps);
    }

    /**
     * From stored rows the extra values are null, so they come only from the stored params.
     */
    public UpdateEvent(final String version, final String primaryValue, final String[] extraValues,
                       final String params, final List<Long> timestamps) {
        super("update", timestamps);
        setExtras(version);
        setPrimaryValue(primaryValue);
        String parameters = params;
        if (extraValues != null) {
            // Starting from the given params keeps their keys, and an extra with the same key
            // overwrites it.
            final JsonBuilder builder = new JsonBuilder(params);
            for (int i = 0; i < extraValues.length; i++) {
                // For example, extras {"a", null, "c"} on params {"x":"1"} give the keys x,
                // extra_value0 and extra_value2, because a null value removes its key.
                builder.put("extra_value" + i, extraValues[i]);
            }
            parameters = builder.toString();
        }
        // Nothing is set when the merged params are null, "" or {}, for example three null extras
        // on null params.
        if (!JsonUtils.isEmpty(parameters)) {
            setParams(parameters);
        }
    }

    @Override
    public JSONObject toJson() {
        final JSONObject eventToSend = new JSONObject();
        try {
            // Only the first timestamp is sent, not the whole list.
            eventToSend.put("type", getType()).put("timestamp", getFirstTimestamp());
            if (!getExtras().isEmpty()) {
                eventToSend.put("version", getExtras());
            }
            if (!getPrimaryValue().isEmpty()) {
                eventToSend.put("value", getPrimaryValue());
            }
            // Params that do not parse are logged and left out.
            if (!TextUtils.isEmpty(getParams())) {
                eventToSend.put("params", new JSONObject(getParams()));
            }
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }
        return eventToSend;
    }
}
