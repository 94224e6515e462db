/*
 * Stand-in for the Maticoo SDK's error (the real SDK is an outside ad service).
 */
package com.zmaticoo.sdk.flow.model;

public class ComponentError {
    private final int errorCode;
    private final String message;

    public ComponentError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
