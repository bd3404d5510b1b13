/*
 * Runnable walkthrough that feeds a Tracker's commands into one Database and prints what they
 * stored. It runs the init command, records a launch, a custom and a level event through event
 * commands, then a deeplink and a 95-second session. Finally it prints each stored event's JSON
 * and the session count, then closes the database.
 */
package com.my.tracker;

import android.content.Context;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.my.tracker.database.Database;
import com.my.tracker.factories.CommandFactory;
import com.my.tracker.factories.EventFactory;
import com.my.tracker.models.events.Event;

/**
 * Run with: mvn test -Dtest=TrackerExample
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerExample {

    static final String TRACKER_ID = "example-tracker";
    static final String LAUNCH = "registration";
    static final String CUSTOM = "tutorial_done";
    static final String LINK = "mygame:open";
    static final String CLICK_ID = "click-1";
    static final int LEVEL = 3;
    static final long SECONDS_IN_APP = 95;

    @Test
    public void run() {
        final Context context = RuntimeEnvironment.getApplication();
        final Tracker tracker = new Tracker(TRACKER_ID);
        final Database database = new Database(context);
        CommandFactory.createInitCommand(context).execute();
        for (Event event : new Event[]{EventFactory.createLaunchEvent(LAUNCH, null),
                EventFactory.createCustomEvent(CUSTOM, Collections.singletonMap("stage", "1")),
                EventFactory.createLevelAchievedEvent(LEVEL, null)}) {
            CommandFactory.createEventCommand(event, database, tracker, context).execute();
        }
        // The deeplink event carries CLICK_ID, which shows up as click_id in its JSON.
        CommandFactory.createDeeplinkCommand(EventFactory.createDeeplinkEvent(LINK, CLICK_ID), database, tracker,
                                             context).execute();
        CommandFactory.createSessionCommand(database, tracker, SECONDS_IN_APP, context).execute();
        // getEvents returns what the commands above stored, in the order they stored it.
        for (Event event : database.getEvents()) {
            System.out.println(event.toJson());
        }
        System.out.println("sessions: " + CommandFactory.createSessionCountCommand(context).execute());
        database.close();
    }
}
