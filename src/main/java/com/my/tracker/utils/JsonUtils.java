/*
 * Helpers for small JSON objects kept as strings. parse turns any string into a JSONObject and
 * falls back to an empty one; JsonBuilder edits such an object and prints it back; JsonParams
 * reads string values from one.
 */
package com.my.tracker.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.my.tracker.Logger;

public class JsonUtils {

    /**
     * True for null, "" and an empty object.
     */
    public static boolean isEmpty(final String json) {
        // Only the ends are trimmed, so " {} " counts as empty but "{ }" does not.
        return TextUtils.isEmpty(json) || "{}".equals(json.trim());
    }

    /**
     * Null, "" or JSON that does not parse gives an empty object.
     */
    private static JSONObject parse(final String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                Logger.error(e.getMessage());
            }
        }
        return new JSONObject();
    }

    public static class JsonBuilder {

        private final JSONObject json;

        public JsonBuilder(final String json) {
            this.json = parse(json);
        }

        /**
         * A null value removes the key.
         */
        public void put(final String key, final String value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                Logger.error(e.getMessage());
            }
        }

        @Override
        public String toString() {
            // Prints compact JSON, for example {"click_time":"1234"}, which is the form stored in
            // params.
            return json.toString();
        }
    }

    public static class JsonParams {

        private final JSONObject json;

        public JsonParams(final String json) {
            this.json = parse(json);
        }

        public String getString(final String key) {
            // A missing key gives null; a non-string value comes back as its text, so 5 becomes
            // "5".
            return json.optString(key, null);
        }
    }
}
