/*
 * Stand-in for the ad mediation host's reporter (the host is an outside library; the real one sends
 * the reports to the host's servers). It keeps each report, as "name value value ...", so a run can
 * read what was reported and at what price.
 */
package adreport;

import java.util.ArrayList;
import java.util.List;

public class AdReporter {
    private static final AdReporter INSTANCE = new AdReporter();
    private final List<String> reports = new ArrayList<>();

    public static AdReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void record(String name, Object... values) {
        StringBuilder line = new StringBuilder(name);
        for (Object value : values) {
            line.append(' ').append(value);
        }
        reports.add(line.toString());
    }

    // ---- the events of an ad unit served through another mediation (unit id, scene)
    public void reportRequestAdScucess(String unitId, String scene) {
        record("requestAdSuccess", unitId, scene);
    }

    public void reportRequestAdError(String unitId, int code, String msg, String scene) {
        record("requestAdError", unitId, code, msg, scene);
    }

    public void reportShowAd(String unitId, String requestId, String scene) {
        record("showAd", unitId, requestId, scene);
    }

    public void reportShowAdAdError(String unitId, int code, String msg, String scene) {
        record("showAdError", unitId, code, msg, scene);
    }

    public void reportClickAd(String unitId, String requestId, String scene) {
        record("clickAd", unitId, requestId, scene);
    }

    public void reportCloseAd(String unitId, String scene) {
        record("closeAd", unitId, scene);
    }

    public synchronized List<String> getReports() {
        return new ArrayList<>(reports);
    }

    public synchronized void clear() {
        reports.clear();
    }
}
