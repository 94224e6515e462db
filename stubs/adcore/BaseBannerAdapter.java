/*
 * Stand-in for the ad mediation host's banner adapter base (the host is an outside library): the
 * banner goes into the host's banner container (rootView).
 */
package adcore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import callback.AdCallback;
import callback.BannerAdCallback;
import config.AdPlatConfig;
import config.AdzConfig2;

public abstract class BaseBannerAdapter extends BaseAdapter {
    public ViewGroup rootView;

    public BaseBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdzConfig2 adzConfig, BannerAdCallback callback) {
        super(context, adPlatConfig, adzConfig, callback);
        this.rootView = viewGroup;
    }

    /** For banner kinds that answer through another callback (native banners). */
    protected BaseBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdzConfig2 adzConfig, AdCallback callback) {
        super(context, adPlatConfig, adzConfig, callback);
        this.rootView = viewGroup;
    }

    public void addAdView(View view) {
        if (rootView != null) {
            rootView.addView(view);
        }
    }

    public void addAdView(View view, ViewGroup.LayoutParams params) {
        if (rootView != null) {
            rootView.addView(view, params);
        }
    }
}
