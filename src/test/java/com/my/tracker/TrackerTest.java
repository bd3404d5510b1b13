/*
 * Robolectric tests that pin the JSON form of every event the factories build, check that Database
 * stores and returns events unchanged, and check what the commands write into it. Each test gets
 * its own Database, which close shuts. Text is compared through json, which turns double quotes
 * into single ones and the first timestamp into T. events and JSON are parallel: entry i of JSON
 * is the expected text of entry i of events. packageInfo lets a test change the installer, version
 * and install times that the commands read.
 */
package com.my.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.my.tracker.database.Database;
import com.my.tracker.factories.CommandFactory;
import com.my.tracker.factories.EventFactory;
import com.my.tracker.models.events.Event;
import com.my.tracker.models.events.SessionEvent;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Database db = new Database(context);
    private final Tracker tracker = new Tracker("t1");

    /**
     * Whole strings are compared, so key order counts. The deeplink JSON puts deeplink before
     * type, level 5 lands in params after the given a, and the session line has only session_time
     * and no timestamp. Null arguments, as in the purchase and update events, leave no key.
     */
    private static final String[] JSON = {
            "{'type':'login','timestamps':[T],'params':{'a':'1'}}",
            "{'type':'custom','timestamps':[T],'params':{'k':'v'},'name':'buy'}",
            "{'type':'purchase','timestamps':[T],'signature':'sig','purchase':{'id':'p1'},'params':{'a':'1'}}",
            "{'type':'session','session_time':30}",
            "{'deeplink':'app:open','type':'deeplink','timestamps':[T],'click_id':'c1'}",
            "{'type':'install','timestamp':T,'first_install_time':123,'installer':'store'}",
            "{'type':'install_referrer','timestamp':T,'referrer':'ref','installer':'store'}",
            "{'type':'install_referrer2','timestamp':T,'referrer':'ref','click_time':900}",
            "{'type':'update','timestamp':T,'version':'2.0','value':'1.0','params':{'extra_value0':'x'}}",
            "{'type':'level_achieved','timestamps':[T],'params':{'a':'1','level':'5'}}"};

    private static Event[] events() throws Exception {
        final SessionEvent session = EventFactory.createSessionEvent();
        session.setSessionTime(30);
        return new Event[]{EventFactory.createLaunchEvent("login", map("a", "1")),
                EventFactory.createCustomEvent("buy", map("k", "v")),
                EventFactory.createPurchaseEvent(new JSONObject("{\"id\":\"p1\"}"), null, "sig", map("a", "1")),
                session,
                EventFactory.createDeeplinkEvent("app:open", "c1"),
                EventFactory.createInstallEvent(123, "store", 1000),
                EventFactory.createInstallReferrerEvent("ref", "store", 1000),
                EventFactory.createExtendedReferrerEvent("ref", 1000, 900),
                EventFactory.createUpdateEvent("2.0", "1.0", "x", null, null, 1000),
                EventFactory.createLevelAchievedEvent(5, map("a", "1"))};
    }

    private static Map<String, String> map(String key, String value) {
        return Collections.singletonMap(key, value);
    }

    /** The JSON with ' for " and the event's first timestamp as T. */
    private static String json(Event event) {
        // Every occurrence of the first timestamp's digits is replaced, so
        // {"type":"install","timestamp":1000,...} becomes {'type':'install','timestamp':T,...}.
        return event.toJson().toString().replace(String.valueOf(event.getFirstTimestamp()), "T").replace('"', '\'');
    }

    private List<String> stored() {
        final List<String> jsons = new ArrayList<>();
        for (Event event : db.getEvents()) {
            jsons.add(json(event));
        }
        return jsons;
    }

    /**
     * Builds a login event through createEventByName with the single timestamp 1000, the given
     * params text and the given skipped count.
     */
    private static Event row(String params, long skipped) {
        return EventFactory.createEventByName(1, "login", "", "", "", params, 0, Arrays.asList(1000L), skipped);
    }

    @Test
    public void publicCallsGiveTheirJson() throws Exception {
        final Event[] events = events();
        for (int i = 0; i < events.length; i++) {
            assertEquals(JSON[i], json(events[i]));
        }
    }

    @Test
    public void storedRowsGiveTheSameJson() throws Exception {
        final Event[] events = events();
        for (Event event : events) {
            assertTrue(db.insert(event));
        }
        // insert must succeed for each event, and getEvents must return as many events, in insert
        // order, each with the same JSON, timestamps included.
        final List<Event> back = db.getEvents();
        assertEquals(events.length, back.size());
        for (int i = 0; i < events.length; i++) {
            assertEquals(events[i].toJson().toString(), back.get(i).toJson().toString());
        }
    }

    @Test
    public void commandsRecordInOneStore() {
        // The install event takes its installer from here, but first_install_time comes from the
        // command's argument 7, not from the 5_000_000 set below.
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "store");
        packageInfo().firstInstallTime = 5_000_000L;
        // With no click id, the deeplink JSON has no click_id key.
        final Event deeplink = EventFactory.createDeeplinkEvent("app:open", null);
        assertTrue(CommandFactory.createEventCommand(deeplink, db, tracker, context).execute());
        assertTrue(CommandFactory.createSessionCommand(db, tracker, 42, context).execute());
        assertTrue(CommandFactory.createNamedEventCommand("login", db, tracker, context).execute());
        // This command gets no Database, yet its event shows up among db's rows like the others.
        assertTrue(CommandFactory.createCustomEventCommand("buy", tracker, context).execute());
        assertTrue(CommandFactory.createInstallCommand(7, context).execute());
        // One session command gives a count of 1.
        assertEquals(1L, (long) CommandFactory.createSessionCountCommand(context).execute());
        assertEquals(Arrays.asList("{'deeplink':'app:open','type':'deeplink','timestamps':[T]}",
                                   "{'type':'session','session_time':42}",
                                   "{'type':'login','timestamps':[T]}",
                                   "{'type':'custom','timestamps':[T],'name':'buy'}",
                                   "{'type':'install','timestamp':T,'first_install_time':7,'installer':'store'}"),
                     stored());
    }

    @Test
    public void eventRules() {
        // A 65-character name is refused with null.
        assertNull(EventFactory.createCustomEvent("n".repeat(65), null));
        // A negative level is left out of params, while the other params stay.
        assertEquals("{'type':'level_achieved','timestamps':[T],'params':{'a':'1'}}",
                     json(EventFactory.createLevelAchievedEvent(-1, map("a", "1"))));
        // A nonzero skipped count shows as timestamps_skipped, for login and level_achieved alike.
        assertEquals("{'type':'login','timestamps':[T],'timestamps_skipped':2}", json(row("", 2)));
        assertEquals("{'type':'level_achieved','timestamps':[T],'timestamps_skipped':3}",
                     json(EventFactory.createEventByName(1, "level_achieved", "", "", "", "", 0, Arrays.asList(1000L), 3)));
        // Params text that does not parse is dropped without an error.
        assertEquals("{'type':'login','timestamps':[T]}", json(row("{bad", 0)));
    }

    @Test
    public void commandRules() {
        // The same 65-character name makes the command return false.
        assertFalse(CommandFactory.createCustomEventCommand("n".repeat(65), tracker, context).execute());
        final PackageInfo info = packageInfo();
        info.versionName = "2.0";
        info.firstInstallTime = info.lastUpdateTime = 5_000_000L;
        // With lastUpdateTime equal to firstInstallTime, the update command returns false and
        // stores nothing.
        assertFalse(CommandFactory.createUpdateCommand(db, tracker, context).execute());
        assertEquals(Collections.emptyList(), stored());
        info.lastUpdateTime = 6_000_000L;
        // Once the times differ, it stores an update event whose version is versionName, with no
        // value or params key.
        assertTrue(CommandFactory.createUpdateCommand(db, tracker, context).execute());
        assertEquals(Arrays.asList("{'type':'update','timestamp':T,'version':'2.0'}"), stored());
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Robolectric's mutable PackageInfo for this app, so field changes here are what the commands
     * later read through PackageManager.
     */
    private PackageInfo packageInfo() {
        return shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
    }
}
