/*
 * Level-achieved event whose params JSON may include the level as a string. The first constructor
 * merges the level into the caller's params, and the second restores stored params. toJson nests
 * the params as a JSON object under "params", alongside the type, all timestamps and any skip
 * count.
 */
package com.my.tracker.models.events;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.my.tracker.Logger;

public class LevelAchievedEvent extends BaseEvent {

    public LevelAchievedEvent(final int level,
                              final String params) {
        super("level_achieved");
        // For example, level 5 with params {"a":"1"} stores params holding a and level "5". A
        // level of -1 skips the merge and keeps params as given.
        if (level != -1) {
            try {
                final JSONObject jsonObject = TextUtils.isEmpty(params) ? new JSONObject()
                        : new JSONObject(params);
                jsonObject.put("level",
                               String.valueOf(level));
                setParams(jsonObject.toString());
            } catch (JSONException e) {
                // If params are not valid JSON, the error is logged and params stay "", which
                // drops both the params and the level.
                Logger.error(e.getMessage());
            }
        } else if (params != null) {
            setParams(params);
        }
    }

    public LevelAchievedEvent(final String params,
                              final List<Long> timestamps,
                              final long skippedCount) {
        super("level_achieved",
              timestamps);
        setSkippedTimestamps(skippedCount);
        if (params != null) {
            setParams(params);
        }
    }

    @Override
    public JSONObject toJson() {
        final JSONObject eventToSend = new JSONObject();
        try {
            eventToSend.put("type",
                            getType())
                       .put("timestamps",
                            new JSONArray(getTimestamps()));
            if (getSkippedTimestamps() > 0) {
                eventToSend.put("timestamps_skipped",
                                getSkippedTimestamps());
            }
            final String json = getParams();
            // The stored string is parsed again. Invalid JSON logs an error, and the event is sent
            // without params but keeps the type and timestamps already put.
            if (!TextUtils.isEmpty(json)) {
                eventToSend.put("params",
                                new JSONObject(json));
            }

        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }
        return eventToSend;
    }
}
