/*
 * Stand-in for the Volley fork the online config uses (com.android.volley): a failed request
 * (no connection, timeout, or an HTTP error status).
 */
package com.android.volley;

public class VolleyError extends Exception {

    /** The HTTP status, or -1 when no answer came. */
    public final int statusCode;

    public VolleyError(String message, Throwable cause, int statusCode) {
        super(message, cause);
        this.statusCode = statusCode;
    }
}
