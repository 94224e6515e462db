/*
 * Stand-in for the Mintegral SDK's ad-choices badge (the real SDK is an outside ad service): a plain placeholder shape.
 */
package com.mbridge.msdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.mbridge.msdk.out.Campaign;

public class MBAdChoice extends ImageView {
    public MBAdChoice(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setCampaign(Campaign campaign) {
    }
}
