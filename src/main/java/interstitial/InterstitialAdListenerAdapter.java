/*
 * Bridges interstitial SDK events to a MediationInterstitialListener on behalf of one adapter, and
 * reports each stage to AdReporter with the unit id and scene. The request id is captured from the
 * handler when resources finish loading and is then attached to show and click reports, so it
 * stays null if those fire first. setUnitId should be called before loading starts, since every
 * report reads unitId.
 */
package interstitial;

import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import adreport.AdReporter;

public class InterstitialAdListenerAdapter implements NewInterstitialListener {

    private MediationInterstitialListener listener;
    private MediationInterstitialAdapter adapter;
    /**
     * May be null; then requestId is never set.
     */
    public MBNewInterstitialHandler handler;
    public String requestId;
    public String tag = getClass().getName();
    private String unitId;
    private String scene;

    public InterstitialAdListenerAdapter(MediationInterstitialListener listener, MBNewInterstitialHandler handler,
                                         MediationInterstitialAdapter adapter, String scene) {
        this.handler = handler;
        this.listener = listener;
        this.adapter = adapter;
        this.scene = scene;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public void onLoadCampaignSuccess(MBridgeIds units) {

    }

    @Override
    public void onResourceLoadSuccess(MBridgeIds units) {
        // The mediation listener hears of the load before the request id is read and the fill is
        // reported.
        listener.onAdLoaded(adapter);
        if (handler != null) {
            requestId = handler.getRequestId();
        }
        AdReporter.getInstance().reportRequestAdScucess(unitId, scene);//广告请求返回，填充成功；
    }

    @Override
    public void onResourceLoadFail(MBridgeIds units, String errorMsg) {
        // Mediation gets error code 0, while the report uses -999 plus the SDK's message.
        listener.onAdFailedToLoad(adapter, 0);
        AdReporter.getInstance().reportRequestAdError(unitId, -999, errorMsg, scene);//广告请求失败
    }

    @Override
    public void onAdShow(MBridgeIds units) {
        listener.onAdOpened(adapter);
        AdReporter.getInstance().reportShowAd(unitId, requestId, scene);
    }

    @Override
    public void onAdClose(MBridgeIds units, RewardInfo rewardInfo) {
        AdReporter.getInstance().reportCloseAd(unitId, scene);
        listener.onAdClosed(adapter);
    }

    @Override
    public void onVideoComplete(MBridgeIds units) {

    }

    @Override
    public void onEndcardShow(MBridgeIds mBridgeIds) {

    }

    @Override
    public void onShowFail(MBridgeIds units, String errorMsg) {
        // Show failures are only reported; the mediation listener is not told.
        AdReporter.getInstance().reportShowAdAdError(unitId, -999, errorMsg, scene);//曝光失败
    }

    @Override
    public void onAdClicked(MBridgeIds units) {
        // A click is forwarded first as leaving the application, then as a click.
        listener.onAdLeftApplication(adapter);
        listener.onAdClicked(adapter);
        AdReporter.getInstance().reportClickAd(unitId, requestId, scene);//点击广告
    }

    @Override
    public void onAdCloseWithNIReward(MBridgeIds units, RewardInfo rewardInfo) {

    }
}
