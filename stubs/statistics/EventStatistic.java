/*
 * Stand-in for the analytics SDK behind EventStatistic (the event statistics service the SDK reports
 * to; not available here). It keeps each event it is given, with its properties and time, and counts
 * what flush has sent, so a run can read what was reported.
 */
package statistics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EventStatistic {

    /** One reported event. */
    public static class Event {
        public final String name;
        public final HashMap<String, Object> properties;
        public final Date date;

        Event(String name, HashMap<String, Object> properties, Date date) {
            this.name = name;
            this.properties = properties;
            this.date = date;
        }

        @Override
        public String toString() {
            return name + " " + properties;
        }
    }

    private static Context context;
    private static final List<Event> events = new ArrayList<>();
    private static int sent;

    public static synchronized void init(Context ctx) {
        context = ctx;
    }

    /** Keeps the event; a null date means now. */
    public static synchronized void onEvent(String event, HashMap<String, Object> properties, Date date) {
        HashMap<String, Object> copy = properties == null ? new HashMap<>() : new HashMap<>(properties);
        events.add(new Event(event, copy, date == null ? new Date() : date));
    }

    /** Sends what is pending: every event kept so far counts as sent. */
    public static synchronized void flush() {
        sent = events.size();
    }

    public static synchronized boolean isInitialized() {
        return context != null;
    }

    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized int getSentCount() {
        return sent;
    }

    public static synchronized void clear() {
        events.clear();
        sent = 0;
    }
}
