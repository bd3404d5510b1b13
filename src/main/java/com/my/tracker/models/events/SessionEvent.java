/*
 * A session event holding the seconds spent in the app. The no-argument constructor starts a fresh
 * event whose time is set afterwards, and the other rebuilds a stored one. toJson sends the type,
 * the session time and the skipped count, the last only when positive.
 */
package com.my.tracker.models.events;

import org.json.JSONException;
import org.json.JSONObject;

import com.my.tracker.Logger;

/**
 * Stored rows give only the session time and skipped count, so the JSON has only those.
 */
public class SessionEvent extends BaseEvent {

    public SessionEvent() {
        super("session");
    }

    public SessionEvent(final long sessionTime, final long skippedCount) {
        super("session");
        setSessionTime(sessionTime);
        setSkippedTimestamps(skippedCount);
    }

    @Override
    public JSONObject toJson() {
        final JSONObject eventToSend = new JSONObject();
        try {
            // The session time goes out as stored, in seconds.
            eventToSend.put("type", getType()).put("session_time", getSessionTime());
            if (getSkippedTimestamps() > 0) {
                eventToSend.put("timestamps_skipped", getSkippedTimestamps());
            }
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }
        return eventToSend;
    }
}
