/*
 * Stand-in for the Volley fork the online config uses (com.android.volley): the response listeners.
 */
package com.android.volley;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
