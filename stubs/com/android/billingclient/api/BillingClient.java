/*
 * Stand-in for Google Play billing (not available here): it connects, owns no purchases (the
 * user is unpaid), and keeps the calls it gets so a run can read them.
 */
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    private static final List<String> calls = new ArrayList<>();

    public static BillingClient create(Context context) {
        return new BillingClient();
    }

    public void startConnection() {
        calls.add("startConnection");
    }

    /** Product ids the user owns: none. */
    public List<String> queryOwnedProducts() {
        calls.add("queryOwnedProducts");
        return Collections.emptyList();
    }

    public static List<String> getCalls() {
        return new ArrayList<>(calls);
    }

    public static void clearCalls() {
        calls.clear();
    }
}
