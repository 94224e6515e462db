/*
 * Tests each network adapter through its lifecycle: construction, request, show, click, close and
 * failure. Results are checked against the ordered Host events, AdServer's load and notice logs,
 * and AdReporter's reports. AdServer holds what each network unit answers, a fill or a failure
 * with code and message, and records loads and win/loss notices. Bidding adapters share one order.
 * The first preLoadBid only starts the SDK and returns null, a later one returns the bid params,
 * onBidResult stores the won bid, startRequestAd loads it, and receiveBidResult sends the win or
 * loss notice. Most steps need idle() because SDK answers are delivered through the main looper.
 */
package com.jh.ads.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.common.game.MainGameAct;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.maticoo.sdk.ad.banner.BannerAdListener;
import com.maticoo.sdk.ad.interstitial.InterstitialAdListener;
import com.maticoo.sdk.ad.video.RewardedVideoListener;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.zmaticoo.sdk.base.common.MaticooIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import adcore.ApiIdHelper;
import adcore.BaseAdapter;
import adcore.IronSourceManager;
import adcore.MaticooSdkManager;
import adcore.MintegralSdkManager;
import adreport.AdReporter;
import adsdk.AdServer;
import bidding.BidResult;
import callback.BannerAdCallback;
import callback.InterstitialRequestCallback;
import callback.RewardedRequestCallback;
import config.AdPlatConfig;
import config.AdzConfig2;
import interstitial.InterstitialAdListenerAdapter;
import sdkinit.SdkInitHelper;

/**
 * The Mintegral, IronSource, Vungle, Maticoo, Line and API adapters, each built as the host builds
 * it (the game's activity, its configs, a callback) and run against the ad SDK stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest {

    /**
     * JUnit makes a new test instance for each test, so the list starts empty every time. Tests
     * compare the whole list or read only its last entry.
     */
    private final List<String> events = new ArrayList<>();
    private Activity act;
    private FrameLayout bannerBox;

    /** The host's side: every notice an adapter sends, in order. */
    private final Host host = new Host();

    /**
     * Each callback appends a short string. Only failures and bids carry data: "fail" keeps the
     * code and message, "showError" keeps only the code, and "bid" keeps the price. So "fail 3 no
     * fill" or "bid 1.5" checks those values too.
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
        public void onBidPrice(BaseAdapter a, double price) { events.add("bid " + price); }
    }

    /**
     * The resets run before the activity is built so that an earlier test's SDK init flags, queued
     * answers and reports cannot leak in. bannerBox sits under the content view, so banner views
     * added to it count as shown for hasText.
     */
    @Before
    public void setUp() {
        AdServer.clear();
        SdkInitHelper.resetAll();
        AdReporter.getInstance().clear();
        act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        bannerBox = new FrameLayout(act);
        ((ViewGroup) act.findViewById(android.R.id.content)).addView(bannerBox);
    }

    /**
     * adIdVals is a comma-separated id list. Tests drop or blank parts of it to reach each
     * adapter's missing-id check, as with "app,key" against the three ids that "app,key,unitB"
     * gives.
     */
    private static AdPlatConfig plat(int platId, String ids, double price) {
        AdPlatConfig config = new AdPlatConfig();
        config.platId = platId;
        config.adIdVals = ids;
        config.price = price;
        return config;
    }

    /**
     * adzCode becomes "adz" plus the type, and it shows up as zKey=adz0 or zKey=adz2 in the bid
     * params. Tests pass 0 for banners, 1 for interstitials and 2 for rewarded video.
     */
    private static AdzConfig2 adz(int type) {
        AdzConfig2 config = new AdzConfig2();
        config.adzCode = "adz" + type;
        config.adzType = type;
        return config;
    }

    /**
     * Runs everything queued on the main looper, so SDK answers posted there reach the Host before
     * the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> reports() {
        return AdReporter.getInstance().getReports();
    }

    /**
     * Throws on an empty list, so it is called only where at least one event must already have
     * arrived.
     */
    private String last() {
        return events.get(events.size() - 1);
    }

    private static List<String> list(String... items) {
        return Arrays.asList(items);
    }

    /** The shown full-screen ad: tap it, then close it. */
    private static void clickAndClose() {
        // Takes the most recent dialog and clicks the first child of its content view, which is
        // the ad. idle() then runs whatever the dismissal queued before the caller checks events.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        idle();
    }

    /** The listener an adapter hands the Maticoo SDK (the SDK calls it with its answers). */
    @SuppressWarnings("unchecked")
    private static <T> T listenerOf(BaseAdapter adapter, String field) throws Exception {
        // getDeclaredField searches only the adapter's own class, so the field must be declared
        // there and not on a superclass. The unchecked cast only fails where the caller uses the
        // result.
        Field f = adapter.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(adapter);
    }

    /** A failed load of the placement reaches the host. */
    private void failsWith(String network, String unit, BaseAdapter adapter) {
        // Expects the host to get code 3 and the message unchanged. Adapters that turn failures
        // into -999 are checked with explicit assertions instead.
        AdServer.fail(network, unit, 3, "no fill");
        adapter.startRequestAd();
        idle();
        assertEquals("fail 3 no fill", last());
    }

    @Test
    public void mintegralC2SBannerBidsLoadsTheWonBidAndSendsWinOrLoss() {
        // "app,key" has no unit id, so the request is refused at once.
        assertFalse(new MintegralC2SBannerAdapter(bannerBox, act, plat(326, "app,key", 0), adz(0), host).startRequestAd());

        MintegralC2SBannerAdapter banner = new MintegralC2SBannerAdapter(bannerBox, act, plat(326, "app,key,unitB", 0), adz(0), host);
        // The first bid only starts the SDK.
        assertNull(banner.preLoadBid());
        idle();
        // The fill's price "1500" reaches the host as bid 1.5, which is the price divided by 1000.
        AdServer.fill("mintegral", "unitB").price = "1500";
        banner.preLoadBid();
        idle();
        assertEquals(list("bid 1.5"), events);

        // The load is that of the won bid's token.
        assertTrue(banner.startRequestAd());
        idle();
        // The second recorded load carries the bid's token mintegral-1, while getCreativeId then
        // reads mintegral-2.
        assertEquals("mintegral unitB mintegral-1", AdServer.getLoads().get(1));
        assertEquals(list("bid 1.5", "success"), events);
        assertEquals("mintegral-2", banner.getCreativeId());
        banner.startShowAd();
        bannerBox.getChildAt(0).performClick();
        assertEquals(list("bid 1.5", "success", "show", "click"), events);

        // A win sends a win notice with the bid token. A loss with reason "1" is sent as
        // bidPriceNotHighest, and the price passed does not appear in either notice.
        banner.receiveBidResult(true, 1.5, null, null);
        banner.receiveBidResult(false, 2, "1", null);
        assertEquals(list("mintegral win mintegral-1", "mintegral loss mintegral-1 bidPriceNotHighest"), AdServer.getNotices());

        // A failed bid is no bid; a failed load reaches the host.
        AdServer.fail("mintegral", "unitB", 3, "no fill");
        // A failed bid reaches the host as price 0.0. A failed load arrives with code -999 and its
        // message kept, not with code 3.
        banner.preLoadBid();
        idle();
        assertEquals("bid 0.0", last());
        banner.startRequestAd();
        idle();
        assertEquals("fail -999 no fill", last());
    }

    @Test
    public void mintegralNativeBannerRendersTheCampaignAndReportsItsEvents() {
        AdzConfig2 adz = adz(0);
        // "app,," leaves the key and the unit empty, so the request is refused.
        assertFalse(new MintegralNativeBanner(bannerBox, act, plat(821, "app,,", 0), adz, host).startRequestAd());

        MintegralNativeBanner banner = new MintegralNativeBanner(bannerBox, act, plat(821, "app,key,unitN", 0), adz, host);
        // The first request on a valid config returns false and only starts the SDK. After idle()
        // and a fill, the next request returns true.
        assertFalse(banner.startRequestAd());
        idle();
        AdServer.Fill fill = AdServer.fill("mintegral", "unitN");
        fill.title = "Title";
        fill.desc = "Desc";
        fill.imageUrl = "img";
        assertTrue(banner.startRequestAd());
        idle();
        assertEquals(list("success"), events);
        assertTrue(banner.isLoaded());

        banner.startShowAd();
        View view = bannerBox.getChildAt(0);
        // Without the campaign's call to action the banner offers its own.
        assertTrue(hasText(view, "look over now"));
        view.performClick();
        assertFalse(hasText(view, "Desc"));
        // onFinishClearCache is what produces the close event here, after show and click.
        banner.onFinishClearCache();
        assertEquals(list("success", "show", "click", "close"), events);

        // A campaign without an image fails.
        fill.imageUrl = "";
        banner.startRequestAd();
        idle();
        // A campaign with an empty image URL fails as -999 with the message "url is null".
        assertEquals("fail -999 url is null", last());
        AdServer.fail("mintegral", "unitN", 3, "no fill");
        banner.startRequestAd();
        idle();
        assertEquals("fail -999 no fill", last());
    }

    /** true when a shown text view under view reads text */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void zMaticooS2SBannerLoadsTheWonBidAndSendsTheWinNotice() throws Exception {
        // With only "key" the placement id is missing, so no bid is made.
        assertNull(new ZMaticooS2SBannerAdapter(bannerBox, act, plat(256, "key", 0), adz(0), host).preLoadBid());

        ZMaticooS2SBannerAdapter banner = new ZMaticooS2SBannerAdapter(bannerBox, act, plat(256, "key,plZ", 0), adz(0), host);
        assertNull(banner.preLoadBid());
        idle();
        // Nothing loads before a bid is won.
        assertFalse(banner.startRequestAd());
        // The params echo appId and placementId from the ids and platId 163 where the config has
        // 256. The token is built from the placement and the timestamp, and zKey and adzType come
        // from the adz config. The string comparison also fixes the key order.
        Map<String, Object> bid = banner.preLoadBid().getParams();
        assertEquals("{appId=key, placementId=plZ, platId=163, adzTag=256, token=maticoo:plZ:" + bid.get("timestamp")
                + ", timestamp=" + bid.get("timestamp") + ", zKey=adz0, adzType=0}", bid.toString());
        // The stored bid id bidZ becomes the load token, and its price 2.5 reaches the host as
        // "bid 2.5".
        banner.onBidResult(new BidResult("bidZ", 2.5, null, "win-url", "loss-url"));

        AdServer.fill("maticoo", "plZ");
        assertTrue(banner.startRequestAd());
        idle();
        assertEquals("maticoo plZ bidZ", AdServer.getLoads().get(0));
        banner.startShowAd();
        bannerBox.getChildAt(0).performClick();
        assertEquals(list("bid 2.5", "success", "show", "click"), events);
        banner.receiveBidResult(true, 2.5, null, null);
        // The win goes to AdReporter with the stored win URL and the price 2.5.
        assertTrue(reports().contains("winNotice 256 win-url 2.5 null"));

        failsWith("maticoo", "plZ", banner);
        // The SDK-facing listener is called directly with a null error, which reaches the host as
        // -999 with an empty message.
        this.<BannerAdListener>listenerOf(banner, "mBannerAdListener").onBannerAdFailed(new MaticooIds("plZ"), null);
        assertEquals("fail -999 ", last());
    }

    @Test
    public void advApiBannerLoadsItsSubPlatformAndClosesByItsButton() {
        // putApiId maps platform 530 to sub-platform 7, and AdServer keys the unit as "7/p1",
        // combining that sub-platform with the placement id.
        ApiIdHelper.putApiId(530, 7);
        AdzConfig2 adz = adz(0);
        // With closeBtn set, the shown banner gets a close view as its first child.
        adz.closeBtn = 1;
        assertFalse(new AdvApiBannerAdapter(bannerBox, act, plat(530, "app", 0), adz, host).startRequestAd());

        AdServer.fill("api", "7/p1").creativeId = "c1";
        AdvApiBannerAdapter banner = new AdvApiBannerAdapter(bannerBox, act, plat(530, "app,p1", 0), adz, host);
        assertTrue(banner.startRequestAd());
        idle();
        assertEquals(list("success"), events);
        assertEquals("c1", banner.getCreativeId());
        banner.startShowAd();
        ViewGroup ad = (ViewGroup) bannerBox.getChildAt(0);
        ad.performClick();
        // Clicking the close view sends close and removes the ad from bannerBox.
        ad.getChildAt(0).performClick();
        assertEquals(list("success", "show", "click", "close"), events);
        assertEquals(0, bannerBox.getChildCount());

        // Sub-platform 21 first starts its SDK.
        ApiIdHelper.putApiId(540, 21);
        AdvApiBannerAdapter sdkBanner = new AdvApiBannerAdapter(bannerBox, act, plat(540, "app,p2", 0), adz, host);
        // Sub-platform 21 refuses the first request while its SDK starts, then loads after idle().
        assertFalse(sdkBanner.startRequestAd());
        idle();
        AdServer.fill("api21", "21/p2");
        assertTrue(sdkBanner.startRequestAd());
        idle();
        assertEquals("success", last());

        // Platform 52101 is 521, with fixed ids; its failure reaches the host a second later.
        ApiIdHelper.putApiId(521, 9);
        // With fixed ids, platform 52101 reads as 521 and therefore sub-platform 9 with placement
        // "1", so the failure is queued for "9/1".
        AdServer.fail("api", "9/1", 3, "no fill");
        assertTrue(new AdvApiBannerAdapter(bannerBox, act, plat(52101, "", 0), adz, host).startRequestAd());
        idle();
        assertEquals("success", last());
        // The failure is held for one second of main-looper time, so plain idle() only shows the
        // earlier success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("fail -999 no fill", last());
    }

    @Test
    public void interstitialListenerAdapterForwardsMintegralEventsToAdMobAndReportsThem() {
        // An instance of its own so that onAdClicked can check the same adapter object is passed
        // back.
        final MediationInterstitialAdapter admobAdapter = new MediationInterstitialAdapter() {
        };
        MediationInterstitialListener admob = new MediationInterstitialListener() {
            public void onAdLoaded(MediationInterstitialAdapter a) { events.add("loaded"); }
            public void onAdFailedToLoad(MediationInterstitialAdapter a, int error) { events.add("failedToLoad " + error); }
            public void onAdOpened(MediationInterstitialAdapter a) { events.add("opened"); }
            public void onAdClosed(MediationInterstitialAdapter a) { events.add("closed"); }
            public void onAdLeftApplication(MediationInterstitialAdapter a) { events.add("leftApp"); }
            public void onAdClicked(MediationInterstitialAdapter a) { events.add(a == admobAdapter ? "clicked" : "?"); }
        };
        // The SDK is started and idled first, so the load that follows finds it ready.
        MintegralSdkManager.getInstance().initSDK(act, "app", null);
        idle();
        MBNewInterstitialHandler handler = new MBNewInterstitialHandler(act, "", "unitM");
        // The bridge forwards the handler's events to the mediation listener and reports each one
        // with the unit and the scene "scene".
        InterstitialAdListenerAdapter listener = new InterstitialAdListenerAdapter(admob, handler, admobAdapter, "scene");
        listener.setUnitId("unitM");
        handler.setInterstitialVideoListener(listener);

        AdServer.fill("mintegral", "unitM");
        handler.load();
        idle();
        // Show reaches the listener as opened. The click reaches it as leftApp then clicked, and
        // the close as closed.
        handler.show();
        idle();
        clickAndClose();
        // A second show without a new load is reported as "not ready" but sends nothing to the
        // mediation listener.
        handler.show();
        AdServer.fail("mintegral", "unitM", 3, "no fill");
        // A load failure reaches the mediation listener as error 0, while the report keeps -999
        // and "no fill".
        handler.load();
        idle();
        assertEquals(list("loaded", "opened", "leftApp", "clicked", "closed", "failedToLoad 0"), events);
        assertEquals(list("requestAdSuccess unitM scene", "showAd unitM mintegral-1 scene", "clickAd unitM mintegral-1 scene",
                "closeAd unitM scene", "showAdError unitM -999 not ready scene", "requestAdError unitM -999 no fill scene"), reports());
    }

    @Test
    public void ironSourceRewardedLoadsAfterInitUnlessMediatedAndRewards() {
        assertFalse(new IronSourceRewardedVideoAdapter(act, plat(647, "key", 0), adz(2), host).startRequestAd());

        IronSourceRewardedVideoAdapter video = new IronSourceRewardedVideoAdapter(act, plat(647, "key,inst1", 0), adz(2), host);
        // While mediation mode is on, the adapter refuses to request. It is switched back off
        // before the real load.
        IronSourceManager.getInstance().setMediationMode(true);
        assertFalse(video.startRequestAd());
        IronSourceManager.getInstance().setMediationMode(false);

        AdServer.fill("ironsource", "inst1");
        assertTrue(video.startRequestAd());
        idle();
        assertTrue(video.isLoaded());
        video.startShowAd();
        idle();
        clickAndClose();
        // For this adapter the rewarded events come in the order started, completed, rewarded, and
        // then click and close.
        assertEquals(list("success", "started", "completed", "rewarded", "click", "close"), events);

        failsWith("ironsource", "inst1", video);
    }

    @Test
    public void vungleS2SRewardedBidsWithTokenAndFloorAndLoadsTheMarkup() {
        AdzConfig2 adz = adz(2);
        // Without a placement id no bid is made.
        assertNull(new VungleRewardedS2SAdapter(act, plat(790, "app", 0.4), adz, host).preLoadBid());

        VungleRewardedS2SAdapter video = new VungleRewardedS2SAdapter(act, plat(790, "app,plV", 0.4), adz, host);
        assertNull(video.preLoadBid());
        idle();
        // A floor price of 0.4 adds s2s_return_floor_price=true, bidFloor 0.4 and currency USD.
        // platId reads 7 where the config has 790, and the token is built from the package name.
        assertEquals("{appId=app, placementId=plV, platId=7, adzTag=790, instl=0, token=vungle:" + act.getPackageName()
                + ", zKey=adz2, adzType=2, s2s_return_floor_price=true, bidFloor=0.4, bidFloorCur=USD}",
                video.preLoadBid().getParams().toString());
        // "0" sends no floor.
        adz.customParams.put("s2s_return_floor_price", "0");
        assertFalse(video.preLoadBid().getParams().containsKey("bidFloor"));

        // The markup from the bid, markupV, is what the load sends.
        video.onBidResult(new BidResult("b1", 3.0, "markupV", "win-url", "loss-url"));
        AdServer.fill("vungle", "plV").creativeId = "crV";
        assertTrue(video.startRequestAd());
        idle();
        assertEquals("vungle plV markupV", AdServer.getLoads().get(0));
        assertEquals("crV", video.getCreativeId());
        video.startShowAd();
        idle();
        clickAndClose();
        assertEquals(list("bid 3.0", "success", "started", "completed", "rewarded", "click", "close"), events);
        // A loss at 3.5 with reason "1" goes to AdReporter with the stored loss URL.
        video.receiveBidResult(false, 3.5, "1", null);
        assertTrue(reports().contains("lossNotice 790 loss-url 3.5 1"));

        failsWith("vungle", "plV", video);
    }

    @Test
    public void maticooRewardedLoadsAfterInitAndClosesAfterItsDelay() throws Exception {
        assertFalse(new MaticooRewardedVideoAdapter(act, plat(258, "key", 0), adz(2), host).startRequestAd());
        // the SDK fails to start: the request fails
        assertTrue(new MaticooRewardedVideoAdapter(act, plat(258, "key,plR", 0), adz(2), host).startRequestAd());
        // onInitFail is reached by reflection on the manager instance to make the SDK start fail.
        // The pending request fails at once with -999 "init fail", before any idle.
        Method initFail = SdkInitHelper.class.getDeclaredMethod("onInitFail", Object.class);
        initFail.setAccessible(true);
        initFail.invoke(MaticooSdkManager.getInstance(), "offline");
        assertEquals(list("fail -999 init fail"), events);
        idle();
        // The old adapter's events are cleared so the next list covers only the fresh adapter.
        events.clear();

        AdServer.fill("maticoo", "plR");
        MaticooRewardedVideoAdapter video = new MaticooRewardedVideoAdapter(act, plat(258, "key,plR", 0), adz(2), host);
        assertTrue(video.startRequestAd());
        idle();
        assertTrue(video.isLoaded());
        video.startShowAd();
        idle();
        clickAndClose();
        // The close is still missing here. This adapter also orders rewarded before completed.
        assertEquals(list("success", "started", "rewarded", "completed", "click"), events);
        // After 150 ms of main-looper time the held close arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals("close", last());

        failsWith("maticoo", "plR", video);
    }

    @Test
    public void zMaticooInterstitialLoadsAfterInitAndShows() throws Exception {
        // Without a placement id the interstitial refuses to request.
        assertFalse(new ZMaticooInterstitial(act, plat(258, "key", 0), adz(1), host).startRequestAd());

        AdServer.fill("maticoo", "plI");
        ZMaticooInterstitial inter = new ZMaticooInterstitial(act, plat(258, "key,plI", 0), adz(1), host);
        assertTrue(inter.startRequestAd());
        idle();
        assertTrue(inter.isLoaded());
        inter.startShowAd();
        clickAndClose();
        assertEquals(list("success", "show", "click", "close"), events);
        // After it closes, the interstitial no longer counts as loaded.
        assertFalse(inter.isLoaded());

        failsWith("maticoo", "plI", inter);
        InterstitialAdListener sdkSide = listenerOf(inter, "mInterstitialAdListener");
        // A load failure with a null error becomes -999 with an empty message. A display failure
        // becomes showError -999 followed by close.
        sdkSide.onAdLoadFailed(new MaticooIds("plI"), null);
        sdkSide.onAdDisplayFailed(new MaticooIds("plI"), null);
        assertEquals(list("fail -999 ", "showError -999", "close"), events.subList(events.size() - 3, events.size()));

        // the host ends the ad and asks the same adapter again
        inter.finish();
        AdServer.fill("maticoo", "plI");
        inter.startRequestAd();
        idle();
        assertEquals("success", last());
    }

    @Test
    public void zMaticooS2SInterstitialBidsWithFloorLoadsTheWonBidAndSendsTheWinNotice() {
        // Without a placement id no bid is made, even with a floor price set.
        assertNull(new ZMaticooS2SInterstitialAdapter(act, plat(256, "key", 0.2), adz(1), host).preLoadBid());

        ZMaticooS2SInterstitialAdapter inter = new ZMaticooS2SInterstitialAdapter(act, plat(256, "key,plS", 0.2), adz(1), host);
        assertNull(inter.preLoadBid());
        idle();
        assertFalse(inter.startRequestAd());
        Map<String, Object> bid = inter.preLoadBid().getParams();
        // The token is "maticoo:" plus the placement and the bid's timestamp. The floor 0.2 comes
        // from the platform's price.
        assertEquals("maticoo:plS:" + bid.get("timestamp"), bid.get("token"));
        assertEquals(0.2, bid.get("bidFloor"));
        inter.onBidResult(new BidResult("bidS", 1.2, null, "win-url", "loss-url"));

        AdServer.fill("maticoo", "plS");
        assertTrue(inter.startRequestAd());
        idle();
        assertEquals("maticoo plS bidS", AdServer.getLoads().get(0));
        inter.startShowAd();
        clickAndClose();
        assertEquals(list("bid 1.2", "success", "show", "click", "close"), events);
        inter.receiveBidResult(true, 1.2, null, null);
        assertTrue(reports().contains("winNotice 256 win-url 1.2 null"));

        failsWith("maticoo", "plS", inter);
    }

    @Test
    public void zMaticooS2SRewardedLoadsTheWonBidAndRewards() throws Exception {
        AdzConfig2 adz = adz(2);
        // "0" removes the floor even though the second adapter has a price of 0.2.
        adz.customParams.put("s2s_return_floor_price", "0");
        assertNull(new ZMaticooS2SRewardedVideoAdapter(act, plat(256, "key", 0), adz, host).preLoadBid());

        ZMaticooS2SRewardedVideoAdapter video = new ZMaticooS2SRewardedVideoAdapter(act, plat(256, "key,plW", 0.2), adz, host);
        assertNull(video.preLoadBid());
        idle();
        assertFalse(video.startRequestAd());
        assertFalse(video.preLoadBid().getParams().containsKey("bidFloor"));
        video.onBidResult(new BidResult("bidW", 0.9, null, "win-url", "loss-url"));

        AdServer.fill("maticoo", "plW");
        assertTrue(video.startRequestAd());
        idle();
        assertEquals("maticoo plW bidW", AdServer.getLoads().get(0));
        video.startShowAd();
        idle();
        clickAndClose();
        // Rewarded comes before completed here, as with the non-bidding rewarded adapter.
        assertEquals(list("bid 0.9", "success", "started", "rewarded", "completed", "click", "close"), events);
        video.receiveBidResult(false, 1.5, "2", null);
        // A loss at 1.5 with reason "2" is reported with the stored loss URL.
        assertTrue(reports().contains("lossNotice 256 loss-url 1.5 2"));

        failsWith("maticoo", "plW", video);
        this.<RewardedVideoListener>listenerOf(video, "mRewardedVideoListener").onRewardedVideoAdLoadFailed(new MaticooIds("plW"), null);
        assertEquals("fail -999 ", last());
    }

    @Test
    public void lineInterstitialLoadsShowsAndDropsALoadAfterTimeOut() {
        // ",slotL" leaves the app id empty, so the request is refused.
        assertFalse(new LineInterstitialAdapter(act, plat(141, ",slotL", 0), adz(1), host).startRequestAd());

        AdServer.fill("five", "slotL");
        LineInterstitialAdapter inter = new LineInterstitialAdapter(act, plat(141, "app,slotL", 0), adz(1), host);
        assertTrue(inter.startRequestAd());
        idle();
        assertTrue(inter.isLoaded());
        inter.startShowAd();
        idle();
        clickAndClose();
        assertEquals(list("success", "show", "click", "close"), events);
        // AdReporter records each SDK callback by name, in the order the SDK sent them.
        assertEquals(list("fiveInterstitial onFullScreenOpen", "fiveInterstitial onImpression", "fiveInterstitial onPlay",
                "fiveInterstitial onViewThrough", "fiveInterstitial onClick", "fiveInterstitial onFullScreenClose"), reports());

        // The host's timer runs out first: the ad is let go and its late fill dropped.
        LineInterstitialAdapter late = new LineInterstitialAdapter(act, plat(141, "app,slotL", 0), adz(1), host);
        late.startRequestAd();
        // The timeout comes before idle() delivers the fill, so the fill is dropped and events
        // keep only the first ad's four entries.
        late.onRequestTimeOut();
        idle();
        assertFalse(late.isLoaded());
        assertEquals(4, events.size());

        failsWith("five", "slotL", inter);

        // the host ends the ad and asks the same adapter again: the new ad reports its events
        inter.finish();
        AdServer.fill("five", "slotL");
        inter.startRequestAd();
        idle();
        inter.startShowAd();
        idle();
        clickAndClose();
        // Only the last four events are compared, because the failure and the first ad's events
        // come before them.
        assertEquals(list("success", "show", "click", "close"), events.subList(events.size() - 4, events.size()));
    }
}
