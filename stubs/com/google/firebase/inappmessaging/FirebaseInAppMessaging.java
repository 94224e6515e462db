/*
 * Stand-in for the in-app messaging SDK behind FIAMManagerImp (the real one fetches campaigns
 * from a remote service, not available here). A run adds a message with the event that triggers
 * it; triggerEvent shows it to the impression listeners when data collection is on and messages
 * are not suppressed; a run can then click an action of the shown message or dismiss it, which
 * reaches the click or dismiss listeners. It keeps the events triggered so a run can read them.
 */
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseInAppMessaging {

    private static FirebaseInAppMessaging instance = new FirebaseInAppMessaging();

    private final List<FirebaseInAppMessagingClickListener> clickListeners = new ArrayList<>();
    private final List<FirebaseInAppMessagingImpressionListener> impressionListeners = new ArrayList<>();
    private final List<FirebaseInAppMessagingDismissListener> dismissListeners = new ArrayList<>();
    private final Map<String, InAppMessage> messages = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private boolean dataCollectionEnabled;
    private boolean suppressed;
    private InAppMessage shown;

    public static FirebaseInAppMessaging getInstance() {
        return instance;
    }

    public void addClickListener(FirebaseInAppMessagingClickListener listener) {
        clickListeners.add(listener);
    }

    public void addImpressionListener(FirebaseInAppMessagingImpressionListener listener) {
        impressionListeners.add(listener);
    }

    public void addDismissListener(FirebaseInAppMessagingDismissListener listener) {
        dismissListeners.add(listener);
    }

    public void setAutomaticDataCollectionEnabled(boolean enabled) {
        dataCollectionEnabled = enabled;
    }

    public void setMessagesSuppressed(Boolean suppressed) {
        this.suppressed = suppressed;
    }

    /** Shows the message that this event triggers, if any, unless messages can't be shown. */
    public void triggerEvent(String eventName) {
        events.add(eventName);
        InAppMessage message = messages.get(eventName);
        if (message == null || !dataCollectionEnabled || suppressed) {
            return;
        }
        shown = message;
        for (FirebaseInAppMessagingImpressionListener listener : new ArrayList<>(impressionListeners)) {
            listener.impressionDetected(message);
        }
    }

    // ---- run side ----

    /** The message that the event shows. */
    public void addMessage(String eventName, InAppMessage message) {
        messages.put(eventName, message);
    }

    /** The user taps an action of the shown message; the message closes. */
    public void click(Action action) {
        InAppMessage message = shown;
        if (message == null) return;
        shown = null;
        for (FirebaseInAppMessagingClickListener listener : new ArrayList<>(clickListeners)) {
            listener.messageClicked(message, action);
        }
    }

    /** The user closes the shown message. */
    public void dismiss() {
        InAppMessage message = shown;
        if (message == null) return;
        shown = null;
        for (FirebaseInAppMessagingDismissListener listener : new ArrayList<>(dismissListeners)) {
            listener.messageDismissed(message);
        }
    }

    public List<String> getEvents() {
        return new ArrayList<>(events);
    }

    /** Drops the listeners, messages and settings (a fresh SDK). */
    public static void reset() {
        instance = new FirebaseInAppMessaging();
    }
}
