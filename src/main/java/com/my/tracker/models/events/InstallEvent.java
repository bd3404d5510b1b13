/*
 * Install event whose primary value is the given hash as a decimal string and whose params may
 * hold an installer name. toJson sends only the type, the first timestamp, the primary value as
 * first_install_time and the installer, not the full timestamp list.
 */
package com.my.tracker.models.events;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.my.tracker.utils.JsonUtils;
import com.my.tracker.utils.JsonUtils.JsonBuilder;
import com.my.tracker.utils.JsonUtils.JsonParams;

public class InstallEvent extends BaseEvent {

    public InstallEvent(final long hash,
                        final String installer,
                        final String params,
                        final List<Long> timestamps) {
        super("install",
              timestamps);
        setPrimaryValue(Long.toString(hash));
        String parameters = params;
        // With a non-empty installer the params are rebuilt to include it; otherwise the given
        // params are used unchanged.
        if (!TextUtils.isEmpty(installer)) {
            final JsonBuilder builder = new JsonBuilder(params);
            builder.put("installer",
                        installer);
            parameters = builder.toString();
        }
        if (!JsonUtils.isEmpty(parameters)) {
            setParams(parameters);
        }
    }

    @Override
    public JSONObject toJson() {
        final JSONObject eventToSend = new JSONObject();
        try {

            eventToSend.put("type",
                            getType())
                       .put("timestamp",
                            getFirstTimestamp());
            final String primaryValue = getPrimaryValue();
            if (primaryValue != null && !primaryValue.equals("")) {
                // Parses the stored string back to a number, e.g. "1700000000" becomes 1700000000.
                // A non-numeric value throws NumberFormatException, which the JSONException catch
                // does not handle.
                eventToSend.put("first_install_time",
                                Long.valueOf(getPrimaryValue()));
            }
            final JsonParams jsonParams = new JsonParams(getParams());
            final String installer = jsonParams.getString("installer");
            // putOpt skips the key when installer is null, so events without one omit the field.
            eventToSend.putOpt("installer",
                               installer);
        } catch (JSONException e) {
            //ignore
        }
        return eventToSend;
    }
}
