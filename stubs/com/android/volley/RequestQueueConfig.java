/*
 * Stand-in for the Volley fork the online config uses (com.android.volley): the queue's settings.
 */
package com.android.volley;

public class RequestQueueConfig {

    private int threadPoolSize = 4;

    public void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    public int getThreadPoolSize() {
        return threadPoolSize;
    }
}
