/*
 * Stand-in for the ad mediation host's parked TradPlus ad (the host is an outside library). While
 * parked it listens to the ad itself: a late fill is kept with its ad info, and a late failure
 * drops the ad from the cache.
 */
package adcore;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

/**
 * Holds one TradPlus interstitial or rewarded ad under its cache key. The ready flag starts from
 * the ad's isReady at construction, and a later fill's listener sets it. The flag and the ad info
 * share the holder's lock with their getters, while the rota request time is kept only for callers
 * to set and read.
 */
public class TradPlusAdsHolder {
    private final String key;
    private TPInterstitial tpInterstitial;
    private TPReward tpReward;
    private TPAdInfo adInfo;
    private boolean loadAds;
    private long startRotaRequestTime;

    public TradPlusAdsHolder(String key, TPInterstitial tpInterstitial) {
        this.key = key;
        this.tpInterstitial = tpInterstitial;
        loadAds = tpInterstitial.isReady();
        tpInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo info) {
                loaded(info);
            }

            @Override
            public void onAdFailed(TPAdError error) {
                TradPlusAdsCache.removeTradplusAds(TradPlusAdsHolder.this.key);
            }
        });
    }

    public TradPlusAdsHolder(String key, TPReward tpReward) {
        this.key = key;
        this.tpReward = tpReward;
        loadAds = tpReward.isReady();
        tpReward.setAdListener(new RewardAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo info) {
                loaded(info);
            }

            @Override
            public void onAdFailed(TPAdError error) {
                TradPlusAdsCache.removeTradplusAds(TradPlusAdsHolder.this.key);
            }
        });
    }

    private synchronized void loaded(TPAdInfo info) {
        adInfo = info;
        loadAds = true;
    }

    public synchronized boolean isLoadAds() {
        return loadAds;
    }

    public synchronized TPAdInfo getAdInfo() {
        return adInfo;
    }

    public TPInterstitial getTpInterstitial() {
        return tpInterstitial;
    }

    public TPReward getTpReward() {
        return tpReward;
    }

    public long getStartRotaRequestTime() {
        return startRotaRequestTime;
    }

    public void setStartRotaRequestTime(long time) {
        startRotaRequestTime = time;
    }
}
