/*
 * A purchase event that packs the purchase, subscription, signature and caller params into one
 * params string for storage, and unpacks them when sending. The first constructor builds from live
 * objects, the second from a stored row's params and timestamps. toJson parses each packed JSON
 * string again, so it goes out as a nested object, while the signature stays a plain string.
 */
package com.my.tracker.models.events;

import android.text.TextUtils;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.my.tracker.Logger;
import com.my.tracker.utils.JsonUtils.JsonBuilder;
import com.my.tracker.utils.JsonUtils.JsonParams;

public class PurchaseEvent extends BaseEvent {

    /**
     * Purchase, subscription, signature and params are kept as strings in the params JSON (null
     * ones left out).
     */
    public PurchaseEvent(final JSONObject purchase, final JSONObject subscription, final String signature,
                         final String params) {
        super("purchase");
        final JsonBuilder builder = new JsonBuilder(null);
        // With a null default, a missing object passes null, and JsonBuilder.put then drops the
        // key.
        builder.put("purchase", Objects.toString(purchase, null));
        builder.put("subscription", Objects.toString(subscription, null));
        builder.put("signature", signature);
        // The caller's params are nested as text, for example {"params":"{\"level\":3}"}, and
        // parsed back in toJson.
        builder.put("params", params);
        setParams(builder.toString());
    }

    public PurchaseEvent(final String params, final List<Long> timestamps) {
        super("purchase", timestamps);
        setParams(params);
    }

    @Override
    public JSONObject toJson() {
        final JSONObject eventToSend = new JSONObject();
        final JsonParams jsonParams = new JsonParams(getParams());
        try {
            // putOpt skips a null signature, so an unsigned purchase has no signature key.
            eventToSend.put("type", getType()).put("timestamps", new JSONArray(getTimestamps()))
                       .putOpt("signature", jsonParams.getString("signature"));
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }
        // The loop runs after the first try, so the parts are still added even if the type or
        // timestamps failed.
        for (String key : new String[]{"purchase", "subscription", "params"}) {
            final String json = jsonParams.getString(key);
            // Each part is sent as a nested object; one that does not parse is logged and left out.
            if (!TextUtils.isEmpty(json)) {
                try {
                    eventToSend.put(key, new JSONObject(json));
                } catch (JSONException e) {
                    Logger.error(e.getMessage());
                }
            }
        }
        return eventToSend;
    }
}
