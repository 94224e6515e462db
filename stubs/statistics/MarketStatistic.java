/*
 * Stand-in for the attribution (market) SDK (outside code): records init, each start, every event
 * with its properties, and each app run level.
 */
package statistics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MarketStatistic {

    private static final List<EventStatistic.Event> events = new ArrayList<>();
    private static final List<Integer> runLevels = new ArrayList<>();
    private static boolean delayReport;
    private static int starts;

    public static synchronized void init(Context context, boolean delayReportStatistic) {
        delayReport = delayReportStatistic;
    }

    public static synchronized void start(Context context) {
        starts++;
    }

    public static synchronized void onEvent(String event, HashMap<String, Object> properties) {
        events.add(new EventStatistic.Event(event, properties == null ? null : new HashMap<>(properties), new Date()));
    }

    public static synchronized void onAppRunLevel(int level) {
        runLevels.add(level);
    }

    public static synchronized List<EventStatistic.Event> getEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized List<Integer> getRunLevels() {
        return new ArrayList<>(runLevels);
    }

    public static synchronized int getStarts() {
        return starts;
    }

    public static synchronized void clear() {
        events.clear();
        runLevels.clear();
        starts = 0;
    }
}
