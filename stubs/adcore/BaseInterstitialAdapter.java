/*
 * Stand-in for the ad mediation host's interstitial adapter base (the host is an outside library).
 */
package adcore;

import android.content.Context;

import callback.InterstitialRequestCallback;
import config.AdPlatConfig;
import config.AdzConfig2;

public abstract class BaseInterstitialAdapter extends BaseAdapter {

    public BaseInterstitialAdapter(Context context, AdPlatConfig adPlatConfig, AdzConfig2 adzConfig, InterstitialRequestCallback callback) {
        super(context, adPlatConfig, adzConfig, callback);
    }

    public abstract boolean isLoaded();
}
