/*
 * Stand-in for the partner analytics SDK (outside code): records every event with its properties.
 */
package statistics;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PartnerStatistic {

    private static final List<EventStatistic.Event> events = new ArrayList<>();

    public static synchronized void onEvent(String event, HashMap<String, Object> properties) {
        events.add(new EventStatistic.Event(event, properties == null ? null : new HashMap<>(properties), new Date()));
    }

    public static synchronized List<EventStatistic.Event> getEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized void clear() {
        events.clear();
    }
}
