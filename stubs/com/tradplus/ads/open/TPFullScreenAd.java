/*
 * Stand-in for the TradPlus SDK's full-screen ads (the real SDK is an outside ad service): the part
 * TPInterstitial and TPReward share. A loaded ad shows in a full-screen dialog: showing it is the
 * impression and starts the video, which ends on the next main-loop turn; a tap on it is a click and
 * dismissing the dialog closes the ad.
 */
package com.tradplus.ads.open;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

public abstract class TPFullScreenAd {
    private final String pid;
    private TPAdInfo info;
    private boolean ready;
    private boolean destroyed;

    protected TPFullScreenAd(Context context, String pid) {
        this.pid = pid;
    }

    public void loadAd() {
        ready = false;
        TradPlusSdk.load(pid, new TradPlusSdk.LoadAnswer() {
            @Override
            public void onFill(TPAdInfo adInfo, TPNativeAdView content) {
                if (destroyed) {
                    return;
                }
                info = adInfo;
                ready = true;
                onLoaded(adInfo);
            }

            @Override
            public void onFail(TPAdError error) {
                if (!destroyed) {
                    onFailed(error);
                }
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void showAd(Activity activity, String sceneId) {
        if (!isReady()) {
            return;
        }
        ready = false;
        final TPAdInfo shown = info;
        View content = new View(activity);
        content.setBackgroundColor(Color.BLACK);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked(shown);
            }
        });
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onClosed(shown);
            }
        });
        dialog.show();
        onShown(shown);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onVideoEnded(shown);
            }
        });
    }

    public void onDestroy() {
        destroyed = true;
    }

    protected abstract void onLoaded(TPAdInfo info);

    protected abstract void onFailed(TPAdError error);

    /** impression and video start */
    protected abstract void onShown(TPAdInfo info);

    protected abstract void onVideoEnded(TPAdInfo info);

    protected abstract void onClicked(TPAdInfo info);

    protected abstract void onClosed(TPAdInfo info);
}
