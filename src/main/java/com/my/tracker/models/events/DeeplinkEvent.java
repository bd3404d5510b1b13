/*
 * Deeplink event that carries the link as its primary value and an optional click id inside its
 * params JSON. One constructor builds it from a fresh link; the other restores it from stored
 * columns. toJson always sends the link, the type and all timestamps, and adds click_id and
 * timestamps_skipped only when they are present.
 */
package com.my.tracker.models.events;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.my.tracker.utils.JsonUtils.JsonBuilder;
import com.my.tracker.utils.JsonUtils.JsonParams;

public final class DeeplinkEvent extends BaseEvent {
    public DeeplinkEvent(final String link,
                         final String clickId) {
        super("deeplink");
        setPrimaryValue(link);
        // Without a click id, params stay at the BaseEvent default "".
        if (clickId != null) {
            final JsonBuilder builder = new JsonBuilder(null);
            builder.put("click_id",
                        clickId);
            setParams(builder.toString());
        }
    }

    public DeeplinkEvent(final String value,
                         final String params,
                         final List<Long> timestamps,
                         final long skippedCount) {
        super("deeplink",
              timestamps);
        setPrimaryValue(value);
        setSkippedTimestamps(skippedCount);
        // A null or empty params string leaves the default "" in place.
        if (!TextUtils.isEmpty(params)) {
            setParams(params);
        }
    }

    @Override
    public JSONObject toJson() {
        final JSONObject eventToSend = new JSONObject();
        try {
            final JsonParams jsonParams = new JsonParams(getParams());
            String primary = getPrimaryValue();
            if (primary == null) primary = "";
            eventToSend.put("deeplink",
                            primary)
                       .put("type",
                            getType())
                       .put("timestamps",
                            new JSONArray(getTimestamps()));
            // click_id is read back out of the params JSON and sent as a top-level field.
            final String clickId = jsonParams.getString("click_id");
            if (clickId != null) {
                eventToSend.put("click_id",
                                clickId);
            }
            final long skippedCount = getSkippedTimestamps();
            // timestamps_skipped is omitted when the skip count is zero.
            if (skippedCount > 0) {
                eventToSend.put("timestamps_skipped",
                                skippedCount);
            }
        } catch (JSONException e) {
            //ignore
        }
        // If a JSONException occurs, the fields put so far are still returned.
        return eventToSend;
    }
}
