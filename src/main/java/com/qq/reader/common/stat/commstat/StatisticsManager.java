/*
 * Single entry point for store and reader events. The plain commit forwards params straight to
 * RDM.stat. The origin commit copies the params, adds "origin", and hands them to RDM.onUserAction
 * with the realTime flag. put and setBookId start an Event builder that collects string params
 * until commit() sends them as "event_" plus its type. Every path reports against the application
 * object.
 */
package com.qq.reader.common.stat.commstat;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;

import java.util.HashMap;
import java.util.Map;

/** Reports the store's and the reader's events (exposures, clicks, reading) through RDM. */
public class StatisticsManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final StatisticsManager instance = new StatisticsManager();

    public static StatisticsManager getInstance() {
        return instance;
    }

    /** Reports an event with its parameters (null for none). */
    public void commit(String event, Map<String, String> params) {
        RDM.stat(event, params, ReaderApplication.getApplicationImp());
    }

    /**
     * Reports an event from a given origin (the page or card that raised it); realTime asks for
     * the event to go out at once rather than with the next batch.
     */
    public void commit(String event, Map<String, String> params, int origin, boolean realTime) {
        // Copies the caller's map, or starts an empty one for null, so adding "origin" never
        // changes the map passed in. An "origin" key the caller supplied is overwritten.
        Map<String, String> all = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        all.put("origin", String.valueOf(origin));
        RDM.onUserAction(event, true, 0L, 0L, all, realTime, false, ReaderApplication.getApplicationImp());
    }

    /** Starts an event with one parameter; the event goes out on Event.commit(). */
    public Event put(String key, Object value) {
        return new Event().put(key, value);
    }

    /** Starts an event about a book. */
    public Event setBookId(Object bookId) {
        return new Event().put("bid", bookId);
    }

    /** An event built up parameter by parameter and reported as "event_&lt;type&gt;". */
    public static class Event {
        private final Map<String, String> params = new HashMap<>();
        private int eventType;

        public Event put(String key, Object value) {
            // Values are stored through String.valueOf, so a null value becomes "null" and a
            // repeated key keeps the last value.
            params.put(key, String.valueOf(value));
            return this;
        }

        public Event setBookId(Object bookId) {
            return put("bid", bookId);
        }

        public Event setOrigin(Object origin) {
            return put("origin", origin);
        }

        public Event setEventType(int type) {
            this.eventType = type;
            return this;
        }

        /**
         * eventType defaults to 0, so an Event committed without setEventType goes out as
         * "event_0".
         */
        public void commit() {
            RDM.stat("event_" + eventType, params, ReaderApplication.getApplicationImp());
        }
    }
}
