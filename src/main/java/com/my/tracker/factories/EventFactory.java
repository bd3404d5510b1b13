/*
 * Creates tracker event objects in two ways. From public API inputs, parameter maps are
 * length-checked and flattened into a JSON string. From stored columns, createEventByName picks
 * the event class by its type name and restores the row id. The private helpers serializeParams,
 * validateFieldLength and validateParams serve the API-facing methods. Validation only logs,
 * except in createCustomEvent, which refuses an over-long name. Single-timestamp events get a
 * fresh one-element list built from the caller's timestamp.
 */
package com.my.tracker.factories;

import com.my.tracker.Logger;
import com.my.tracker.models.events.CustomEvent;
import com.my.tracker.models.events.DeeplinkEvent;
import com.my.tracker.models.events.Event;
import com.my.tracker.models.events.ExtendedReferrerEvent;
import com.my.tracker.models.events.InstallEvent;
import com.my.tracker.models.events.InstallReferrerEvent;
import com.my.tracker.models.events.LaunchEvent;
import com.my.tracker.models.events.LevelAchievedEvent;
import com.my.tracker.models.events.PurchaseEvent;
import com.my.tracker.models.events.SessionEvent;
import com.my.tracker.models.events.UpdateEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EventFactory {

    /**
     * Params are checked and then serialized. LevelAchievedEvent adds the level to that JSON, and
     * a level of -1 means no level key is written.
     */
    public static Event createLevelAchievedEvent(final int level,
                                                 final Map<String, String> params) {
        validateParams("level_achieved",
                       params);
        return new LevelAchievedEvent(level,
                                      serializeParams(params));
    }

    public static Event createInstallEvent(final long hash,
                                           final String installer,
                                           final long timestamp) {
        // A mutable one-element list, e.g. timestamp 1700000000 gives [1700000000]. Params are
        // null, so only the installer, if any, ends up in the event's params.
        List<Long> timestamps = new ArrayList<>();
        timestamps.add(timestamp);
        return new InstallEvent(hash,
                                installer,
                                null,
                                timestamps);
    }

    /**
     * Rebuilds an event from stored columns. name must be non-null, because a switch on a null
     * String throws NullPointerException. Any name not listed falls to the default and becomes a
     * CustomEvent named by customName.
     */
    public static Event createEventByName(final long rowId,
                                          final String name,
                                          final String customName,
                                          final String primaryValue,
                                          final String extras,
                                          final String params,
                                          final long sessionTime,
                                          final List<Long> timestampsList,
                                          final long timestampsSkipped) {
        Event event;
        switch (name) {
            // Four type names share the LaunchEvent class; the name itself is passed in.
            case "invite":
            case "login":
            case "registration":
            case "launch":
                event = new LaunchEvent(name,
                                        params,
                                        timestampsList,
                                        timestampsSkipped);
                break;
            case "level_achieved":
                event = new LevelAchievedEvent(params,
                                               timestampsList,
                                               timestampsSkipped);
                break;
            // This branch, like the referrer, update and install branches, passes no
            // timestampsSkipped, so a stored skip count is dropped for these types.
            case "purchase":
                event = new PurchaseEvent(params,
                                          timestampsList);
                break;
            // Only the session duration and skip count are used; timestampsList is ignored for
            // sessions.
            case "session":
                event = new SessionEvent(sessionTime,
                                         timestampsSkipped);
                break;
            case "deeplink":
                event = new DeeplinkEvent(primaryValue,
                                          params,
                                          timestampsList,
                                          timestampsSkipped);
                break;
            case "install_referrer":
                // The installer argument is null. The installer only ever lives in params, which
                // is passed through, so toJson can still read it.
                event = new InstallReferrerEvent(primaryValue,
                                                 null,
                                                 params,
                                                 timestampsList);
                break;
            case "install_referrer2":
                // install_referrer2 is the stored type name that maps back to
                // ExtendedReferrerEvent.
                event = new ExtendedReferrerEvent(primaryValue,
                                                  params,
                                                  timestampsList);
                break;
            case "update":
                // For updates the extras column goes first and primaryValue second.
                event = new UpdateEvent(extras,
                                        primaryValue,
                                        null,
                                        params,
                                        timestampsList);
                break;
            case "install":
                // primaryValue must hold a decimal long, e.g. "1700000000". A null or non-numeric
                // value throws NumberFormatException, which is not caught here.
                event = new InstallEvent(Long.valueOf(primaryValue),
                                         null,
                                         params,
                                         timestampsList);
                break;
            default:
                event = new CustomEvent(customName,
                                        params,
                                        timestampsList,
                                        timestampsSkipped);
        }
        // Every branch reaches this line, so events rebuilt from storage carry their row id, while
        // API-built events keep BaseEvent's default of -1.
        event.setRowId(rowId);
        return event;
    }

    public static Event createInstallReferrerEvent(final String referrer,
                                                   final String installer,
                                                   long timestamp) {
        // Same one-element timestamp list as createInstallEvent. Params start as null, so only the
        // installer key, if given, is set.
        List<Long> timestamps = new ArrayList<>();
        timestamps.add(timestamp);
        return new InstallReferrerEvent(referrer,
                                        installer,
                                        null,
                                        timestamps);
    }

    public static Event createUpdateEvent(String updateVersion,
                                          String primaryValue,
                                          String extraValues0,
                                          String extraValues1,
                                          String extraValues2,
                                          long updateTimestamp) {
        // The update time becomes the only timestamp, the three extra values are passed in order,
        // and params is null.
        List<Long> timestamps = new ArrayList<>();
        timestamps.add(updateTimestamp);
        return new UpdateEvent(updateVersion,
                               primaryValue,
                               extraValues0,
                               extraValues1,
                               extraValues2,
                               null,
                               timestamps);
    }

    public static Event createCustomEvent(final String customName,
                                          final Map<String, String> params) {
        // Names of up to 64 characters pass, and so does a null name. A name of 65 or more
        // characters logs a warning and makes the method return null, so callers must handle a
        // null event.
        if (!validateFieldLength("custom",
                                 customName)) {
            return null;
        }
        // Unlike the name check, over-long param keys or values only log a warning; the map is
        // still serialized unchanged.
        validateParams("custom",
                       params);
        return new CustomEvent(customName,
                               serializeParams(params));
    }

    public static PurchaseEvent createPurchaseEvent(final JSONObject purchase,
                                                    final JSONObject subscription,
                                                    final String signature,
                                                    final Map<String, String> params) {
        // Only params go through validation; the purchase JSON, subscription JSON and signature
        // are passed on unchecked.
        validateParams("purchase",
                       params);
        return new PurchaseEvent(purchase,
                                 subscription,
                                 signature,
                                 serializeParams(params));
    }

    public static SessionEvent createSessionEvent() {
        return new SessionEvent();
    }

    public static DeeplinkEvent createDeeplinkEvent(final String link,
                                                    final String clickId) {
        return new DeeplinkEvent(link,
                                 clickId);
    }

    public static ExtendedReferrerEvent createExtendedReferrerEvent(final String referrer,
                                                                    final long timestamp,
                                                                    final long clickTime) {
        return new ExtendedReferrerEvent(referrer,
                                         timestamp,
                                         clickTime);
    }

    /**
     * A null or empty map gives "", which the event setters store as no params. Keys are sorted
     * first, so {b=2, a=1} is inserted as a and then b. A null key makes the TreeMap throw
     * NullPointerException, which is not caught.
     */
    private static String serializeParams(final Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }

        try {
            final JSONObject jsonObject = new JSONObject();
            // keys are written in sorted order
            final TreeMap<String, String> sortedMap = new TreeMap<>(params);

            for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
                jsonObject.put(entry.getKey(),
                               entry.getValue());
            }

            return jsonObject.toString();
        } catch (JSONException ex) {
            // On a JSONException the error is logged and "" is returned, so the event is still
            // created, just without params.
            Logger.error(ex.toString());
        }
        return "";
    }

    public static Event createLaunchEvent(final String launchName,
                                          final Map<String, String> params) {
        // The launch name is used as the event name in validation warnings, so a warning names the
        // event, such as invite or login.
        validateParams(launchName,
                       params);
        return new LaunchEvent(launchName,
                               serializeParams(params));
    }

    private static boolean validateFieldLength(final String eventName,
                                               final String field) {
        // Null counts as valid; only strings longer than 64 characters are rejected.
        if (field != null && field.length() > 64) {
            Logger.warning("Length of field of event " + eventName + " is more than 64");
            return false;
        }
        return true;
    }

    private static void validateParams(final String eventName,
                                       final Map<String, String> params) {
        if (params == null) {
            return;
        }

        // Each key and each value is checked separately, and the results are discarded.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            validateFieldLength(eventName,
                                entry.getKey());
            validateFieldLength(eventName,
                                entry.getValue());
        }
    }
}
