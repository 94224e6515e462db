/*
 * Stand-in for the Volley fork the online config uses (com.android.volley): timeout and retries
 * of one request.
 */
package com.android.volley;

public class DefaultRetryPolicy {

    private final int timeoutMs;
    private final int maxRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy() {
        this(2500, 1, 1f);
    }

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    /** Timeout of the given attempt (0 for the first), growing by the backoff multiplier. */
    public int getTimeoutMs(int attempt) {
        return (int) (timeoutMs * Math.pow(1 + backoffMultiplier, attempt));
    }

    public int getMaxRetries() {
        return maxRetries;
    }
}
