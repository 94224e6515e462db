/*
 * Stand-in for the Five ad SDK's error code (the real SDK is an outside ad service): its number and name.
 */
package com.five_corp.ad;

public class FiveAdErrorCode {
    public final int value;
    private final String name;

    public FiveAdErrorCode(int value, String name) {
        this.value = value;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
