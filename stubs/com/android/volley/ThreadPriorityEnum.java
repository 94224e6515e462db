/*
 * Stand-in for the Volley fork the online config uses (com.android.volley): the priority of the
 * queue's network threads.
 */
package com.android.volley;

public enum ThreadPriorityEnum {
    NORMAL(Thread.NORM_PRIORITY),
    SLIGHT_HIGH(Thread.NORM_PRIORITY + 1);

    final int javaPriority;

    ThreadPriorityEnum(int javaPriority) {
        this.javaPriority = javaPriority;
    }
}
