/*
 * Stand-in for the ad mediation host's native banner adapter base (the host is an outside
 * library): a banner rendered from a native ad, answering through the request callback it is given.
 */
package adcore;

import android.content.Context;
import android.view.ViewGroup;

import callback.AdCallback;
import callback.InterstitialRequestCallback;
import config.AdPlatConfig;
import config.AdzConfig2;

public abstract class BaseNativeBannerAdapter extends BaseBannerAdapter {

    public BaseNativeBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdzConfig2 adzConfig, InterstitialRequestCallback callback) {
        super(viewGroup, context, adPlatConfig, adzConfig, (AdCallback) callback);
    }

    public abstract boolean isLoaded();
}
