/*
 * Stand-in for the Mintegral SDK's banner size (the real SDK is an outside ad service): a size type and its width and
 * height.
 */
package com.mbridge.msdk.out;

public class BannerSize {
    public final int sizeType;
    public final int width;
    public final int height;

    public BannerSize(int sizeType, int width, int height) {
        this.sizeType = sizeType;
        this.width = width;
        this.height = height;
    }
}
