/*
 * Stand-in for the TradPlus SDK's native ad content (the real SDK is an outside ad service): the
 * assets of a native fill. A run sets them and hands them to TradPlusSdk.fillNative.
 */
package com.tradplus.ads.base.adapter.nativead;

import android.graphics.drawable.Drawable;
import android.view.View;

public class TPNativeAdView {
    public String title;
    public String subTitle;
    public String callToAction;
    public View mediaView;
    public Drawable mainImage;
    public String mainImageUrl;
    public String adChoiceUrl;
    public Drawable adChoiceImage;
    public View adChoiceView;
    public double aspectRatio;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public View getMediaView() {
        return mediaView;
    }

    public Drawable getMainImage() {
        return mainImage;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public String getAdChoiceUrl() {
        return adChoiceUrl;
    }

    public Drawable getAdChoiceImage() {
        return adChoiceImage;
    }

    public View getAdChoiceView() {
        return adChoiceView;
    }

    public double getAspectRatio() {
        return aspectRatio;
    }
}
