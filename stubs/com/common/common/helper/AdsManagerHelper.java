/*
 * Stand-in for the ad mediation host's AdsManagerHelper (part of the ad host stand-in): keeps every
 * event, game and level it is told, so a run can read them.
 */
package com.common.common.helper;

import java.util.ArrayList;
import java.util.List;

public class AdsManagerHelper {

    private static final AdsManagerHelper instance = new AdsManagerHelper();
    private final List<String> calls = new ArrayList<>();

    public static AdsManagerHelper getInstance() {
        return instance;
    }

    public synchronized void onNewEvent(String event) {
        calls.add("onNewEvent " + event);
    }

    public synchronized void onEnterGame(String gameName) {
        calls.add("onEnterGame " + gameName);
    }

    public synchronized void modeLevel(String event, String level) {
        calls.add("modeLevel " + event + " " + level);
    }

    public synchronized List<String> getCalls() {
        return new ArrayList<>(calls);
    }

    public synchronized void clear() {
        calls.clear();
    }
}
