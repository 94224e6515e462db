/*
 * Stand-in for the dynamic-links service behind FirebaseDynamicLinksManagerImp (the real one
 * shortens links on a remote server, not available here). A short link is the long link's
 * scheme and host with a new path code; the service keeps which long link each short one stands
 * for. A long link without a host fails, and a run can make the next request fail.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    private final Map<String, Uri> links = new HashMap<>();
    private String failMessage;

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    synchronized Uri shorten(Uri longLink) throws Exception {
        if (failMessage != null) {
            String message = failMessage;
            failMessage = null;
            throw new Exception(message);
        }
        if (longLink == null || longLink.getHost() == null || longLink.getHost().isEmpty()) {
            throw new IllegalArgumentException("long link without a host: " + longLink);
        }
        Uri shortLink = new Uri.Builder().scheme(longLink.getScheme()).authority(longLink.getAuthority())
                .appendPath("l" + (links.size() + 1)).build();
        links.put(shortLink.toString(), longLink);
        return shortLink;
    }

    // ---- run side ----

    /** The long link a short link stands for, or null. */
    public synchronized Uri getLongLink(Uri shortLink) {
        return links.get(String.valueOf(shortLink));
    }

    /** The next request fails with this message. */
    public synchronized void failNext(String message) {
        failMessage = message;
    }
}
