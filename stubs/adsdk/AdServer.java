/*
 * Stand-in for the ad networks' servers behind the SDK stand-ins of Mintegral, IronSource, Vungle,
 * Maticoo, Five (Line) and the host's API ads (each an outside ad service). A network's SDK is up
 * once initSdk has run (the host's API ads, "api", need none); each load asks this class for the answer a run has set for the placement
 * (fill or fail) and gets it on the main thread. A shown full-screen ad is a dialog over the
 * foreground activity: showing it is the impression, the video ends on the next main-loop turn, a
 * tap on it is a click and dismissing it closes the ad. Loads and win/loss notices are kept so a
 * run can read them.
 */
package adsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import core.ActivityStack;

public class AdServer {

    /** How a load hears its answer; requestId names this load. */
    public interface Answer {
        void onFill(Fill fill, String requestId);

        void onFail(int code, String msg);
    }

    /** The events of a shown full-screen ad. */
    public interface Screen {
        void onShown();

        void onVideoEnd();

        void onClick();

        void onClose();
    }

    /** What a fill carries: the price as the network's bid gives it, and the creative. */
    public static class Fill {
        public String price = "";
        public String creativeId = "";
        public String title = "";
        public String desc = "";
        public String imageUrl = "";
        public String cta;
    }

    private static class Failure {
        final int code;
        final String msg;

        Failure(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, Object> answers = new HashMap<>();
    private static final Set<String> started = new HashSet<>();

    static {
        started.add("api");
    }
    private static final List<String> loads = new ArrayList<>();
    private static final List<String> notices = new ArrayList<>();

    /** Starts a network's SDK; onInit runs on the main thread once it is up. */
    public static void initSdk(final String network, final Runnable onInit) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                synchronized (AdServer.class) {
                    started.add(network);
                }
                onInit.run();
            }
        });
    }

    /** Answers every later load of the network's placement with a fill (returned for the run to fill in). */
    public static synchronized Fill fill(String network, String unit) {
        Fill fill = new Fill();
        answers.put(network + " " + unit, fill);
        return fill;
    }

    /** Answers every later load of the network's placement with this error. */
    public static synchronized void fail(String network, String unit, int code, String msg) {
        answers.put(network + " " + unit, new Failure(code, msg));
    }

    /** One load (bid is the won bid's token or id it loads, or null); returns the load's request id. */
    public static synchronized String load(String network, String unit, String bid, final Answer answer) {
        loads.add(network + " " + unit + " " + bid);
        final String requestId = network + "-" + loads.size();
        final Object result;
        if (!started.contains(network)) {
            result = new Failure(1, "sdk not initialized");
        } else if (answers.containsKey(network + " " + unit)) {
            result = answers.get(network + " " + unit);
        } else {
            result = new Failure(3, "no fill");
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (result instanceof Fill) {
                    answer.onFill((Fill) result, requestId);
                } else {
                    answer.onFail(((Failure) result).code, ((Failure) result).msg);
                }
            }
        });
        return requestId;
    }

    /** Shows a full-screen ad over the foreground activity. */
    public static void showFullScreen(final Screen screen) {
        Activity activity = ActivityStack.getCurrentActivity();
        View content = new View(activity);
        content.setBackgroundColor(Color.BLACK);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screen.onClick();
            }
        });
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                screen.onClose();
            }
        });
        dialog.show();
        screen.onShown();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                screen.onVideoEnd();
            }
        });
    }

    /** A win or loss notice sent to the network. */
    public static synchronized void notice(String line) {
        notices.add(line);
    }

    public static synchronized List<String> getLoads() {
        return new ArrayList<>(loads);
    }

    public static synchronized List<String> getNotices() {
        return new ArrayList<>(notices);
    }

    public static synchronized void clear() {
        answers.clear();
        started.clear();
        started.add("api");
        loads.clear();
        notices.clear();
    }
}
