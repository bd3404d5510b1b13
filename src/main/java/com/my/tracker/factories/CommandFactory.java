/*
 * Builds the asynchronous command objects the tracker runs, with one static method per command
 * type. Most methods read the tracker's id and pass it first, then the event if there is one, then
 * the database, tracker and context. These methods dereference the tracker, so they need a
 * non-null one. The install, init and session-count commands take only a context, plus a hash for
 * install. Every command reports a Boolean result except the session-count command, which yields a
 * Long.
 */
package com.my.tracker.factories;

import android.content.Context;

import com.my.tracker.Tracker;
import com.my.tracker.async.commands.Command;
import com.my.tracker.async.commands.CustomEventCommand;
import com.my.tracker.async.commands.DeeplinkCommand;
import com.my.tracker.async.commands.EventCommand;
import com.my.tracker.async.commands.InitCommand;
import com.my.tracker.async.commands.InstallCommand;
import com.my.tracker.async.commands.NamedEventCommand;
import com.my.tracker.async.commands.PurchaseCommand;
import com.my.tracker.async.commands.ReferrerCommand;
import com.my.tracker.async.commands.SessionCommand;
import com.my.tracker.async.commands.SessionCountCommand;
import com.my.tracker.async.commands.UpdateCommand;
import com.my.tracker.database.Database;
import com.my.tracker.models.events.DeeplinkEvent;
import com.my.tracker.models.events.Event;
import com.my.tracker.models.events.ExtendedReferrerEvent;
import com.my.tracker.models.events.PurchaseEvent;

public class CommandFactory {

    /**
     * Needs no tracker or database; the hash and context are handed straight to the command.
     */
    public static Command<Boolean> createInstallCommand(final long hash,
                                                        final Context context) {
        return new InstallCommand(hash,
                                  context);
    }

    public static Command<Boolean> createInitCommand(final Context context) {
        return new InitCommand(context);
    }

    /**
     * tracker.getId() is called before construction, so a null tracker throws NullPointerException
     * here rather than inside the command. secondsInApp is passed through without any range check.
     */
    public static Command<Boolean> createSessionCommand(final Database database,
                                                        final Tracker tracker,
                                                        final long secondsInApp,
                                                        final Context context) {
        return new SessionCommand(tracker.getId(),
                                  database,
                                  tracker,
                                  secondsInApp,
                                  context);
    }

    /**
     * Same argument shape as the session command minus the duration: id, database, tracker,
     * context.
     */
    public static Command<Boolean> createUpdateCommand(final Database database,
                                                       final Tracker tracker,
                                                       final Context context) {
        return new UpdateCommand(tracker.getId(),
                                 database,
                                 tracker,
                                 context);
    }

    /**
     * The factory name and the command class differ: an extended referrer event goes into a
     * ReferrerCommand, so search for that class when tracing this path.
     */
    public static Command<Boolean> createExtendedReferrerCommand(final ExtendedReferrerEvent extendedReferrerEvent,
                                                                 final Database database,
                                                                 final Tracker tracker,
                                                                 final Context context) {
        return new ReferrerCommand(tracker.getId(),
                                   extendedReferrerEvent,
                                   database,
                                   tracker,
                                   context);
    }

    /**
     * The deeplink event is passed as built, so a click id it carries travels inside the event's
     * params.
     */
    public static Command<Boolean> createDeeplinkCommand(final DeeplinkEvent event,
                                                         final Database database,
                                                         final Tracker tracker,
                                                         final Context context) {
        return new DeeplinkCommand(tracker.getId(),
                                   event,
                                   database,
                                   tracker,
                                   context);
    }

    /**
     * Generic path for any Event, with the same argument order as the deeplink and purchase
     * variants.
     */
    public static Command<Boolean> createEventCommand(final Event event,
                                                      final Database database,
                                                      final Tracker tracker,
                                                      final Context context) {
        return new EventCommand(tracker.getId(),
                                event,
                                database,
                                tracker,
                                context);
    }

    /**
     * Accepts a PurchaseEvent directly, as returned by EventFactory.createPurchaseEvent; the plain
     * Event returned by createEventByName would need a cast.
     */
    public static Command<Boolean> createPurchaseCommand(final PurchaseEvent event,
                                                         final Database database,
                                                         final Tracker tracker,
                                                         final Context context) {
        return new PurchaseCommand(tracker.getId(),
                                   event,
                                   database,
                                   tracker,
                                   context);
    }

    public static Command<Boolean> createCustomEventCommand(final String name,
                                                            final Tracker tracker,
                                                            final Context context) {
        // Unlike the other tracker-based methods, a null tracker is tolerated here. The site id
        // stays null, the null tracker is still passed on, and no database is supplied.
        String siteId = null;
        if (tracker != null) {
            siteId = tracker.getId();
        }
        return new CustomEventCommand(siteId,
                                      name,
                                      tracker,
                                      context);
    }

    /**
     * The argument order differs from the other methods: the internal name comes before the
     * tracker id, so keep that order when editing the constructor call.
     */
    public static Command<Boolean> createNamedEventCommand(final String internalName,
                                                           final Database database,
                                                           final Tracker tracker,
                                                           final Context context) {
        return new NamedEventCommand(internalName,
                                     tracker.getId(),
                                     database,
                                     tracker,
                                     context);
    }

    /**
     * The only method here whose command result is Long rather than Boolean; it needs nothing but
     * a context.
     */
    public static Command<Long> createSessionCountCommand(final Context context) {
        return new SessionCountCommand(context);
    }
}
