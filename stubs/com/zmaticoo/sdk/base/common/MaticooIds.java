/*
 * Stand-in for the Maticoo SDK's ad ids (the real SDK is an outside ad service): the placement an event is about.
 */
package com.zmaticoo.sdk.base.common;

public class MaticooIds {
    private final String placementId;

    public MaticooIds(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return placementId;
    }
}
