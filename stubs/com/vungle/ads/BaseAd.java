/*
 * Stand-in for the Vungle SDK's ad base (the real SDK is an outside ad service): the loaded creative's id.
 */
package com.vungle.ads;

public abstract class BaseAd {
    protected String creativeId = "";

    public String getCreativeId() {
        return creativeId;
    }
}
