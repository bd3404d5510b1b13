/*
 * An install referrer event with one timestamp. The first constructor builds a new event and
 * writes the click time into params as text; the second rebuilds one from stored fields. toJson
 * sends the type, the first timestamp, the referrer when it is not empty, and the click time
 * turned back into a number.
 */
package com.my.tracker.models.events;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.my.tracker.Logger;
import com.my.tracker.utils.JsonUtils.JsonBuilder;
import com.my.tracker.utils.JsonUtils.JsonParams;

/**
 * The referrer is the primary value; the click time is kept in the params JSON.
 */
public class ExtendedReferrerEvent extends BaseEvent {

    public ExtendedReferrerEvent(final String referrer, final long timestamp, final long clickTime) {
        // Collections.singletonList gives a one-element list that cannot be changed.
        super("install_referrer2", Collections.singletonList(timestamp));
        setPrimaryValue(referrer);
        final JsonBuilder builder = new JsonBuilder(null);
        // Kept as text, for example 1234 becomes {"click_time":"1234"}.
        builder.put("click_time", Long.toString(clickTime));
        setParams(builder.toString());
    }

    public ExtendedReferrerEvent(final String referrer, final String params, final List<Long> timestamps) {
        super("install_referrer2", timestamps);
        setPrimaryValue(referrer);
        setParams(params);
    }

    @Override
    public JSONObject toJson() {
        final JSONObject eventToSend = new JSONObject();
        try {
            eventToSend.put("type", getType()).put("timestamp", getFirstTimestamp());
            if (!getPrimaryValue().isEmpty()) {
                eventToSend.put("referrer", getPrimaryValue());
            }
            // JsonParams gives an empty object for missing or unparseable params, so clickTime is
            // then null and the key is left out.
            final String clickTime = new JsonParams(getParams()).getString("click_time");
            if (clickTime != null) {
                // Sent as a number, so the stored "1234" goes out as 1234.
                eventToSend.put("click_time", Long.valueOf(clickTime));
            }
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }
        return eventToSend;
    }
}
