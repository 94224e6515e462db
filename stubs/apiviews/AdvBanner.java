/*
 * Stand-in for the ad mediation host's API-ads banner (the host is an outside library): loads a
 * banner of the API sub-platform from the ad server stand-in (adsdk.AdServer, unit "apiId/pid";
 * network "api", or "api21" for sub-platform 21, which runs through its own SDK that ApiSdkManager
 * starts). A fill is a plain placeholder creative: a tap on it is a click, and with the close
 * button shown, a tap on the button closes the banner. No rotation here.
 */
package apiviews;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import adsdk.AdServer;
import apidelegates.AdvDelegate;

public class AdvBanner {
    private final Context context;
    private final int apiId;
    private final String pid;
    private final AdvDelegate delegate;
    private boolean showClose;
    private boolean destroyed;
    private FrameLayout adView;

    public AdvBanner(Context context, int apiId, String appId, String pid, AdvDelegate delegate) {
        this.context = context;
        this.apiId = apiId;
        this.pid = pid;
        this.delegate = delegate;
    }

    public void setRotate(boolean rotate) {
    }

    public void showClose(boolean showClose) {
        this.showClose = showClose;
    }

    public void load() {
        AdServer.load(apiId == 21 ? "api21" : "api", apiId + "/" + pid, null, new AdServer.Answer() {
            @Override
            public void onFill(AdServer.Fill fill, String requestId) {
                if (!destroyed) {
                    delegate.onRecieveSuccess(createView(), fill.creativeId, false);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (!destroyed) {
                    delegate.onRecieveFailed(null, msg);
                }
            }
        });
    }

    private View createView() {
        adView = new FrameLayout(context);
        adView.setBackgroundColor(Color.GRAY);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onClicked(v);
            }
        });
        if (showClose) {
            View close = new View(context);
            close.setBackgroundColor(Color.DKGRAY);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View banner = adView;
                    if (banner.getParent() != null) {
                        ((ViewGroup) banner.getParent()).removeView(banner);
                    }
                    delegate.onClosedAd(banner);
                }
            });
            adView.addView(close, new FrameLayout.LayoutParams(48, 48, Gravity.END | Gravity.TOP));
        }
        return adView;
    }

    public void onDestroy() {
        destroyed = true;
        adView = null;
    }
}
