/* Stand-in for the in-app messaging SDK's message action (see FirebaseInAppMessaging): its URL, or null. */
package com.google.firebase.inappmessaging.model;

public class Action {

    private final String actionUrl;

    public Action(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
