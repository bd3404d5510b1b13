/*
 * Install-referrer event with the referrer string as its primary value and an optional installer
 * stored in its params JSON. Like InstallEvent, toJson sends the type and only the first
 * timestamp. It adds the referrer when it is non-empty and the installer when params hold one.
 */
package com.my.tracker.models.events;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.my.tracker.utils.JsonUtils;
import com.my.tracker.utils.JsonUtils.JsonBuilder;
import com.my.tracker.utils.JsonUtils.JsonParams;

public class InstallReferrerEvent extends BaseEvent {

    public InstallReferrerEvent(final String referrer,
                                final String installer,
                                final String params,
                                final List<Long> timestamps) {
        super("install_referrer",
              timestamps);
        // A null referrer leaves the primary value at "", which toJson then treats as absent.
        if (referrer != null) {
            setPrimaryValue(referrer);
        }
        String parameters = params;
        // TextUtils.isEmpty treats null and "" alike, so either one leaves params unchanged.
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
                eventToSend.put("referrer",
                                getPrimaryValue());
            }
            final JsonParams jsonParams = new JsonParams(getParams());
            final String installer = jsonParams.getString("installer");
            // putOpt with a null installer adds nothing to the payload.
            eventToSend.putOpt("installer",
                               installer);
        } catch (JSONException e) {
            //ignore
        }
        return eventToSend;
    }
}
