/*
 * Runs each TradPlus ad adapter through its request, show, click and close paths. Each test builds
 * an adapter from a real MainGameAct, platform and adz configs and the shared Host, and registers
 * a fill or failure with TradPlusSdk for one placement id. It then requests, drains the main
 * looper and checks three things: the ordered events list, the prices the adapter computed, and
 * the strings gathered by AdReporter and AppPurchaseReporter. setUp clears the SDK, cache,
 * child-config and report singletons first because adapters read and write that state across
 * tests. An ecpm is per mille and prices are per impression, so ecpm "3" becomes 0.003 and 3000
 * micros.
 */
package com.jh.ads.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.game.MainGameAct;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TradPlusSdk;
import com.tradplus.ads.open.banner.TPBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adcore.BaseAdapter;
import adcore.TradPlusAdsCache;
import adcore.TradPlusSdkManager;
import adreport.AdReporter;
import bidding.ChildAdManager;
import callback.BannerAdCallback;
import callback.InterstitialRequestCallback;
import callback.RewardedRequestCallback;
import config.AdNetworkConfig;
import config.AdPlatConfig;
import config.AdzConfig2;
import util.AppPurchaseReporter;
import util.AppPurchaseReporter.PurchaseInfo;

/**
 * The six TradPlus adapters, each built as the host builds it (the game's activity, its configs, a
 * callback) and run against the TradPlus stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TradPlusAdaptersTest {

    /**
     * JUnit builds a new test instance per method, so each test starts with an empty list; tests
     * compare it with whole lists or with its last entry.
     */
    private final List<String> events = new ArrayList<>();
    private Activity act;
    /**
     * Attached to the activity's content view so the banner views the adapters add sit in a real
     * window and can be clicked.
     */
    private FrameLayout bannerBox;

    /** The host's side: every notice an adapter sends, in order. */
    private final Host host = new Host();

    /**
     * One object takes all three callback interfaces so any adapter type can report into the same
     * ordered list. Failures keep code and message, while show errors keep only the code.
     */
    private class Host implements BannerAdCallback, InterstitialRequestCallback, RewardedRequestCallback {
        public void onReceiveAdSuccess(BaseAdapter a) { events.add("success"); }
        public void onReceiveAdFailed(BaseAdapter a, int code, String msg) { events.add("fail " + code + " " + msg); }
        public void onShowAd(BaseAdapter a) { events.add("show"); }
        public void onShowAdError(BaseAdapter a, int code, String msg) { events.add("showError " + code); }
        public void onClickAd(BaseAdapter a) { events.add("click"); }
        public void onCloseAd(BaseAdapter a) { events.add("close"); }
        public void onVideoStarted(BaseAdapter a) { events.add("started"); }
        public void onVideoCompleted(BaseAdapter a) { events.add("completed"); }
        public void onVideoRewarded(BaseAdapter a, String reward) { events.add("rewarded"); }
    }

    @Before
    public void setUp() {
        // Every singleton is reset before the activity is built, so nothing MainGameAct does on
        // launch mixes with the previous test's state.
        TradPlusSdk.clear();
        TradPlusSdkManager.clear();
        TradPlusAdsCache.clear();
        ChildAdManager.getInstance().clear();
        AdReporter.getInstance().clear();
        AppPurchaseReporter.getInstance().clear();
        // setup() drives the activity through create, start and resume.
        act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        bannerBox = new FrameLayout(act);
        ((ViewGroup) act.findViewById(android.R.id.content)).addView(bannerBox);
    }

    /**
     * The ids string is stored as given. Requests succeed with two comma-separated non-empty
     * parts, for example "key,pidB", and the tests expect false for a single id, a semicolon, or
     * an empty part. bidding is stored as 1 or 0.
     */
    private static AdPlatConfig plat(int platId, String ids, double price, boolean bidding) {
        AdPlatConfig config = new AdPlatConfig();
        config.platId = platId;
        config.adIdVals = ids;
        config.price = price;
        config.bidding = bidding ? 1 : 0;
        return config;
    }

    /**
     * The tests use type 0 for banners, 1 for interstitials and 2 for rewarded ads.
     */
    private static AdzConfig2 adz(int type) {
        AdzConfig2 config = new AdzConfig2();
        config.adzCode = "adz" + type;
        config.adzType = type;
        return config;
    }

    /**
     * ecpm is a per-mille string; adNetworkId is what getAdNetworkName later returns, and
     * adSourceName is the network name used for revenue.
     */
    private static TPAdInfo fill(String pid, String networkId, String source, String sourceId, String ecpm) {
        TPAdInfo info = new TPAdInfo();
        info.adNetworkId = networkId;
        info.adSourceName = source;
        info.adSourceId = sourceId;
        info.ecpm = ecpm;
        TradPlusSdk.fill(pid, info);
        return info;
    }

    /**
     * The entry is keyed by placement id and ad source id, so it matches a fill only when the
     * fill's adSourceId equals placement. price is the strategy price per mille, and virId becomes
     * the adIdVals bidding report parameter.
     */
    private static void childConfig(String pid, String placement, double price, int platformId) {
        AdNetworkConfig child = new AdNetworkConfig();
        child.price = price;
        child.platformId = platformId;
        child.adzPlat = "adzPlat" + platformId;
        child.virId = "vir" + platformId;
        child.bidding = 1;
        ChildAdManager.getInstance().putChildConfig(pid, placement, child);
    }

    private static void idle() {
        // SDK start-up and load results arrive as posted main-looper tasks, so assertions after a
        // request need this. idle() runs only tasks already due and leaves delayed ones queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> reports() {
        return AdReporter.getInstance().getReports();
    }

    private static PurchaseInfo onlyPurchase() {
        List<PurchaseInfo> reported = AppPurchaseReporter.getInstance().getReported();
        // Exactly one revenue report is expected, which also proves no earlier step reported one.
        assertEquals(1, reported.size());
        return reported.get(0);
    }

    /** The shown full-screen ad: tap it, then close it. */
    private static void clickAndClose() {
        // The latest dialog is the full-screen ad. Clicking the first child of its content counts
        // as an ad click, and the dismiss yields the close notice once the looper is idled.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        idle();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null. contentEquals lets styled CharSequence text match.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bannerBidsWithChildPriceAndVirtualIdsThenShowsAndReportsRevenue() {
        AdzConfig2 adz = adz(0);
        // A single id has no placement part, so the request is refused.
        assertFalse(new TradPlusBanner(bannerBox, act, plat(284, "key", 0, true), adz, host).startRequestAd());

        TradPlusBanner banner = new TradPlusBanner(bannerBox, act, plat(284, "key,pidB", 0, true), adz, host);
        // The floor is per impression: 0.001 equals 1 per mille.
        banner.setFloorPrice(0.001);
        // The first request only starts the SDK.
        assertFalse(banner.startRequestAd());
        // No load is made yet; the SDK start-up is itself posted, hence the idle before isInit.
        assertEquals(0, TradPlusSdk.getLoadCount());
        idle();
        assertTrue(TradPlusSdkManager.getInstance().isInit());

        // A child network "2" at ecpm 3 whose strategy price is 4: the bid is 4 per mille.
        childConfig("pidB", "src2", 4, 801);
        fill("pidB", "2", "NetworkA", "src2", "3");
        // With the SDK up, the request loads at once and returns true.
        assertTrue(banner.startRequestAd());
        idle();
        assertEquals(Arrays.asList("success"), events);
        // The child strategy price 4 per mille, not the ecpm 3, sets the bid: 4 / 1000 = 0.004.
        assertEquals(0.004, banner.getAdPrice(), 1e-12);
        assertTrue(reports().contains("bidPrice 284 0.004"));
        assertTrue(reports().contains("reportUnionBidRequestSuccess 284 0.004"));
        // The extra report parameters come from the matched child config and the parent platform
        // id.
        assertEquals(801, banner.getExtraReportParameter().get("platformId"));
        assertEquals("vir801", banner.getExtraReportParameter().get("adIdVals"));
        assertEquals(284, banner.getExtraReportParameter().get("pPlatId"));

        banner.startShowAd();
        // The shown banner is the first child of the box.
        TPBanner view = (TPBanner) bannerBox.getChildAt(0);
        view.performClick();
        assertEquals(Arrays.asList("success", "show", "click"), events);
        // Revenue from the impression's own ecpm, reported for the child placement in micros.
        PurchaseInfo purchase = onlyPurchase();
        // ecpm 3 per mille gives 0.003 per impression, and 0.003 × 1,000,000 = 3000 micros in both
        // reports.
        assertEquals(0.003, purchase.price, 1e-12);
        assertEquals("NetworkA", purchase.networkName);
        assertTrue(reports().contains("childPrice pidB src2 3000"));
        assertTrue(reports().contains("reportUnionAdvPrice 284 3000"));

        // A failed load reaches the host; a bidding banner sends no request report for it.
        TradPlusSdk.fail("pidB", new TPAdError(3, "no fill"));
        // A registered failure replaces the earlier fill for pidB.
        banner.startRequestAd();
        idle();
        assertEquals("fail 3 no fill", events.get(events.size() - 1));
        assertFalse(reports().contains("reportRequestAd 284"));
    }

    @Test
    public void nativeBannerLoadsRendersAndReportsImpressionAndClick() {
        AdzConfig2 adz = adz(0);
        // An empty app key before the comma refuses the request.
        assertFalse(new TradPlusNativeBannerAdapter(bannerBox, act, plat(885, ",pidN", 0, false), adz, host).startRequestAd());

        TradPlusNativeBannerAdapter adapter = new TradPlusNativeBannerAdapter(bannerBox, act, plat(885, "key,pidN", 0, false), adz, host);
        // As with the plain banner, the first request only starts the SDK.
        assertFalse(adapter.startRequestAd());
        idle();

        TPAdInfo info = new TPAdInfo();
        info.adSourceName = "Adx";
        info.ecpm = "2";
        // The title, subtitle, call to action and media view are what the adapter renders into the
        // box.
        TPNativeAdView content = new TPNativeAdView();
        content.title = "Title";
        content.subTitle = "Sub";
        content.callToAction = "Go";
        content.mediaView = new ImageView(act);
        TradPlusSdk.fillNative("pidN", info, content);
        assertTrue(adapter.startRequestAd());
        idle();
        assertEquals(Arrays.asList("success"), events);
        // ecpm "2" per mille gives 0.002.
        assertEquals(0.002, adapter.getSDKPrice(), 1e-12);

        adapter.startShowAd();
        // The rendered title and call to action are found by their text inside bannerBox.
        View title = findText(bannerBox, "Title");
        assertNotNull(title);
        assertNotNull(findText(bannerBox, "Go"));
        // A click on the rendered native content is reported as an ad click.
        title.performClick();
        assertEquals(Arrays.asList("success", "show", "click"), events);

        // Bidding needs a price: a fill at ecpm 0 fails.
        info.ecpm = "0";
        // The info registered for pidN is the object changed above, so this bidding adapter's load
        // sees ecpm "0". The SDK is already up, so the request returns true.
        TradPlusNativeBannerAdapter bidder = new TradPlusNativeBannerAdapter(bannerBox, act, plat(891, "key,pidN", 0, true), adz, host);
        assertTrue(bidder.startRequestAd());
        idle();
        // Code -999 with an empty message is the adapter's own failure for a zero bid price.
        assertEquals("fail -999 ", events.get(events.size() - 1));

        TradPlusSdk.fail("pidN", new TPAdError(3, "no fill"));
        adapter.startRequestAd();
        idle();
        assertEquals("fail 3 no fill", events.get(events.size() - 1));
    }

    @Test
    public void interstitialLoadsAfterInitUsesFloorAndReportsShow() {
        AdzConfig2 adz = adz(1);
        // A semicolon does not split the ids, so the request is refused.
        assertFalse(new TradPlusInterstitialAdapter(act, plat(744, "key;pidI", 0.5, false), adz, host).startRequestAd());

        // Network "1" at 0.2 per mille is below the configured 0.5: priced at the floor.
        fill("pidI", "1", "Adx", "src1", "0.2");
        TradPlusInterstitialAdapter adapter = new TradPlusInterstitialAdapter(act, plat(744, "key,pidI", 0.5, false), adz, host);
        // The first request starts the SDK and loads once it is up.
        assertTrue(adapter.startRequestAd());
        // Unlike the banner, this request returns true while the SDK is still starting; the load
        // runs once the queued start-up finishes in idle().
        assertFalse(TradPlusSdkManager.getInstance().isInit());
        idle();
        assertEquals(Arrays.asList("success"), events);
        assertTrue(adapter.isLoaded());
        // The price is the platform price 0.5, since the fill's 0.2 per mille is lower.
        assertEquals(0.5, adapter.getSDKPrice(), 1e-12);
        // The network name here is the fill's adNetworkId, not its source name.
        assertEquals("1", adapter.getAdNetworkName());
        // The filled value is the ecpm per impression: 0.2 / 1000 = 2.0E-4.
        assertTrue(reports().contains("reportFilledValueEvent 744 1 src1 2.0E-4"));
        // "Adx" is TradPlus's own demand: the request is reported for the platform.
        assertTrue(reports().contains("reportRequestAd 744"));

        adapter.startShowAd();
        clickAndClose();
        assertEquals(Arrays.asList("success", "show", "click", "close"), events);
        // Revenue uses the impression ecpm 0.2 per mille, not the floor: 0.0002 per impression,
        // that is 200 micros.
        assertEquals(0.0002, onlyPurchase().price, 1e-12);
        assertTrue(reports().contains("reportAdvPrice 744 200 1"));
        assertTrue(reports().contains("reportUnionAdvPrice 744 200"));

        // An impression worth nothing reports no revenue.
        fill("pidZ", "5", "NetworkB", "src5", "0");
        TradPlusInterstitialAdapter free = new TradPlusInterstitialAdapter(act, plat(744, "key,pidZ", 0, false), adz, host);
        free.startRequestAd();
        idle();
        free.startShowAd();
        // A zero-ecpm impression still notifies the host of the show.
        assertEquals("show", events.get(events.size() - 1));
        // The count stays at the one purchase from the first adapter.
        assertEquals(1, AppPurchaseReporter.getInstance().getReported().size());

        TradPlusSdk.fail("pidI", new TPAdError(3, "no fill"));
        // The failed reload goes through the same adapter that showed before.
        adapter.startRequestAd();
        idle();
        assertEquals("fail 3 no fill", events.get(events.size() - 1));
    }

    @Test
    public void c2sInterstitialKeepsALateFillForTheNextRequest() {
        AdzConfig2 adz = adz(1);
        // Without a comma there is no app key, so the request is refused.
        assertFalse(new TradPlusC2SInterstitialAdapter(act, plat(284, "pidC", 0, true), adz, host).startRequestAd());

        fill("pidC", "5", "NetworkB", "src5", "1.5");
        // Load results now arrive one second of looper time later, so idle() alone does not
        // deliver them.
        TradPlusSdk.loadDelayMillis = 1000;
        TradPlusC2SInterstitialAdapter first = new TradPlusC2SInterstitialAdapter(act, plat(284, "key,pidC", 0, true), adz, host);
        first.setFloorPrice(0.001);
        assertTrue(first.startRequestAd());
        // Runs the SDK start-up and the start of the load, but not its delayed result.
        idle();
        assertEquals(1, TradPlusSdk.getLoadCount());
        // The bid times out while the ad still loads: it is parked.
        first.onRequestTimeOut();
        TradPlusC2SInterstitialAdapter next = new TradPlusC2SInterstitialAdapter(act, plat(284, "key,pidC", 0, true), adz, host);
        next.setFloorPrice(0.001);
        // A second adapter for the same platform and placement sees the first one's load still in
        // flight.
        assertTrue(next.isRequestingC2SInstanceAds());

        // Advancing one second delivers the fill. Nothing reaches the host because the first
        // adapter timed out and the second has not asked yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(events.isEmpty());
        // Once the parked fill has arrived, no load is in flight any more.
        assertFalse(next.isRequestingC2SInstanceAds());

        // The next request takes the parked fill instead of loading again.
        assertTrue(next.startRequestAd());
        // The parked fill answers at once, with no looper idle and no new load.
        assertEquals(Arrays.asList("success"), events);
        assertEquals(1, TradPlusSdk.getLoadCount());
        // 1.5 per mille gives 0.0015, above the 0.001 floor.
        assertEquals(0.0015, next.getAdPrice(), 1e-12);
        // Taking the parked ad removes it from the cache under the placement id plus the adapter's
        // platform, adz code and type key.
        assertNull(TradPlusAdsCache.getTradplusAds("pidC_" + next.getPlatAdzCodeAdzTypeKey()));
        // A child network without virtual ids makes no bidding report parameters.
        assertTrue(next.getExtraReportParameter().isEmpty());

        next.startShowAd();
        clickAndClose();
        assertEquals(Arrays.asList("success", "show", "click", "close"), events);
        assertEquals(0.0015, onlyPurchase().price, 1e-12);
        // 1.5 per mille gives 0.0015 per impression, that is 1500 micros.
        assertTrue(reports().contains("childPrice pidC src5 1500"));

        // The delay is reset so the failure is delivered by a plain idle().
        TradPlusSdk.loadDelayMillis = 0;
        TradPlusSdk.fail("pidC", new TPAdError(3, "no fill"));
        next.startRequestAd();
        idle();
        assertEquals("fail 3 no fill", events.get(events.size() - 1));
    }

    @Test
    public void rewardedLoadsWithChildPriceAndNotifiesVideoEvents() {
        AdzConfig2 adz = adz(2);
        // Empty ids refuse the request.
        assertFalse(new TradPlusRewardedVideoAdapter(act, plat(744, "", 0, false), adz, host).startRequestAd());

        // Network "2" at 0.8 per mille whose strategy price is 1.2.
        childConfig("pidR", "src2", 1.2, 802);
        fill("pidR", "2", "NetworkA", "src2", "0.8");
        // The platform price 0.0005 is per impression, that is 0.5 per mille.
        TradPlusRewardedVideoAdapter adapter = new TradPlusRewardedVideoAdapter(act, plat(744, "key,pidR", 0.0005, false), adz, host);
        assertTrue(adapter.startRequestAd());
        idle();
        assertEquals(Arrays.asList("success"), events);
        // The child strategy price 1.2 per mille, not the ecpm 0.8, gives 0.0012.
        assertEquals(0.0012, adapter.getSDKPrice(), 1e-12);
        assertEquals(802, adapter.getAdNetworkConfig().platformId);
        // The load network name is the fill's adSourceName.
        assertEquals("NetworkA", adapter.getLoadNetWorkName());

        adapter.startShowAd();
        // The idle lets the posted video start, reward and completion notices arrive before the
        // click.
        idle();
        clickAndClose();
        assertEquals(Arrays.asList("success", "started", "rewarded", "completed", "click", "close"), events);
        // Revenue uses the ecpm 0.8 per mille, giving 0.0008 per impression, that is 800 micros.
        assertEquals(0.0008, onlyPurchase().price, 1e-12);
        assertTrue(reports().contains("childPrice pidR src2 800"));

        // A fill after the host's timeout is dropped; a failure is reported and notified.
        TradPlusSdk.loadDelayMillis = 1000;
        TradPlusRewardedVideoAdapter late = new TradPlusRewardedVideoAdapter(act, plat(744, "key,pidR", 0, false), adz, host);
        late.startRequestAd();
        // The timeout comes before the delayed fill, so the later fill must not notify the host.
        late.onRequestTimeOut();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Still the six events from the shown ad.
        assertEquals(6, events.size());
        TradPlusSdk.loadDelayMillis = 0;
        TradPlusSdk.fail("pidR", new TPAdError(3, "no fill"));
        adapter.startRequestAd();
        idle();
        assertEquals("fail 3 no fill", events.get(events.size() - 1));
        // Unlike the bidding banner, this non-bidding adapter has sent a request report for
        // platform 744.
        assertTrue(reports().contains("reportRequestAd 744"));
    }

    @Test
    public void c2sRewardedParksALateFillAndRewardsThroughTheNextAdapter() {
        AdzConfig2 adz = adz(2);
        // An empty placement after the comma refuses the request.
        assertFalse(new TradPlusC2SRewardAdapter(act, plat(284, "key,", 0, true), adz, host).startRequestAd());

        // Network "1" at 0.5 per mille is under the 0.001 floor: the bid is the floor.
        fill("pidV", "1", "Adx", "src1", "0.5");
        TradPlusSdk.loadDelayMillis = 1000;
        TradPlusC2SRewardAdapter first = new TradPlusC2SRewardAdapter(act, plat(284, "key,pidV", 0, true), adz, host);
        // The first adapter has no floor; its load is delayed one second and then parked by the
        // timeout.
        assertTrue(first.startRequestAd());
        idle();
        first.onRequestTimeOut();
        TradPlusC2SRewardAdapter next = new TradPlusC2SRewardAdapter(act, plat(284, "key,pidV", 0, true), adz, host);
        next.setFloorPrice(0.001);
        assertTrue(next.isRequestingC2SInstanceAds());
        // While the parked ad still loads, a request neither loads again nor answers.
        assertTrue(next.startRequestAd());
        // The in-flight parked load is reused, so the count stays at one.
        assertEquals(1, TradPlusSdk.getLoadCount());
        assertTrue(events.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the fill arrives, the same call returns the parked ad and notifies success
        // synchronously.
        assertTrue(next.startRequestAd());
        assertEquals(Arrays.asList("success"), events);
        // 0.5 per mille gives 0.0005, under the 0.001 floor, so the bid is 0.001.
        assertEquals(0.001, next.getAdPrice(), 1e-12);
        assertEquals("1", next.getAdNetworkName());
        assertTrue(reports().contains("reportFilledValueEvent 284 1 src1 5.0E-4"));
        assertTrue(next.isLoaded());

        next.startShowAd();
        idle();
        clickAndClose();
        assertEquals(Arrays.asList("success", "started", "rewarded", "completed", "click", "close"), events);
        // Revenue follows the ecpm, 0.0005 per impression or 500 micros, not the floor bid.
        assertEquals(0.0005, onlyPurchase().price, 1e-12);
        assertTrue(reports().contains("reportAdvPrice 284 500 1"));

        TradPlusSdk.loadDelayMillis = 0;
        // The delay is cleared so the failure arrives on the next idle().
        TradPlusSdk.fail("pidV", new TPAdError(3, "no fill"));
        next.startRequestAd();
        idle();
        assertEquals("fail 3 no fill", events.get(events.size() - 1));
    }
}
