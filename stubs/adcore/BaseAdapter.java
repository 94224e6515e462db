/*
 * Stand-in for the ad mediation host's adapter base (the host is an outside library): the state an
 * adapter reads and writes, its notices to the host and its reports. Each notify* goes to the
 * callback the adapter was built with; each report* and each bid price is kept by AdReporter.
 */
package adcore;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import adreport.AdReporter;
import bidding.BidRequest;
import bidding.BidResult;
import callback.AdCallback;
import config.AdNetworkConfig;
import config.AdPlatConfig;
import config.AdzConfig2;

public abstract class BaseAdapter {
    public Context ctx;
    public AdPlatConfig adPlatConfig;
    public AdzConfig2 adzConfig;
    private final AdCallback adCallback;
    /** the bid floor the host set for this request (bidding) */
    protected double floorPrice;
    protected boolean canReportData = true;
    protected boolean canReportBidding = true;
    protected volatile boolean isTimeOut;
    private double bidPrice;
    private boolean showFailMainPlat;
    private long startRotaRequestTime;
    private double losePrice;
    private String losePlat = "";
    private double maxSecondPrice;
    private double maxSecondPriceBackUp;
    private String creativeId = "";
    private boolean canOnlineInstall;

    protected BaseAdapter(Context context, AdPlatConfig adPlatConfig, AdzConfig2 adzConfig, AdCallback callback) {
        this.ctx = context;
        this.adPlatConfig = adPlatConfig;
        this.adzConfig = adzConfig;
        this.adCallback = callback;
    }

    // ---- what the host asks of the adapter
    public abstract boolean startRequestAd();

    public abstract void startShowAd();

    public abstract void onFinishClearCache();

    public boolean isCacheRequest() {
        return false;
    }

    public int getMediationType() {
        return 0;
    }

    public double getSDKPrice() {
        return 0;
    }

    public String getAdNetworkName() {
        return "";
    }

    public String getLoadNetWorkName() {
        return "";
    }

    public AdNetworkConfig getAdNetworkConfig() {
        return null;
    }

    public HashMap<String, Object> getExtraReportParameter() {
        return new HashMap<>();
    }

    public boolean isRequestingC2SInstanceAds() {
        return false;
    }

    public void requestC2STimeOut() {
    }

    /** The request timed out: the adapter drops what it still waits for. */
    public void requestTimeOut() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** true when the host must call preLoadBid before startRequestAd (client-side bid) */
    public boolean isPreLoadBid() {
        return false;
    }

    /** The bid request the host sends to the bid server (server-to-server bid), or null for no bid. */
    public BidRequest preLoadBid() {
        return null;
    }

    /** The bid server's answer to preLoadBid's request. */
    public void onBidResult(BidResult result) {
    }

    /** The auction's outcome for this adapter's bid: the host keeps it. */
    public void receiveBidResult(boolean win, double price, String lossType, Map<String, Object> extra) {
        report("receiveBidResult", win, price, lossType);
    }

    // ---- what the host does to the adapter
    public void setFloorPrice(double floorPrice) {
        this.floorPrice = floorPrice;
    }

    /** The host's request timer ran out: a bidding adapter may park its pending load. */
    public void onRequestTimeOut() {
        isTimeOut = true;
        requestTimeOut();
        if (isBidding()) {
            requestC2STimeOut();
        }
    }

    // ---- state
    public boolean isBidding() {
        return adPlatConfig.bidding == 1;
    }

    /** The price of this fill: the bid when bidding, else the SDK's price or the configured one. */
    public double getAdPrice() {
        if (isBidding()) {
            return bidPrice;
        }
        double sdkPrice = getSDKPrice();
        return sdkPrice > 0 ? sdkPrice : adPlatConfig.price;
    }

    /** the platform's configured price (the floor sent with a server-to-server bid) */
    public double getConfigAdPrice() {
        return adPlatConfig.price;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCanOnlineInstall(boolean canOnlineInstall) {
        this.canOnlineInstall = canOnlineInstall;
    }

    public double getLosePrice() {
        return losePrice;
    }

    public String getLosePlat() {
        return losePlat;
    }

    public double getMaxSecondPrice() {
        return maxSecondPrice;
    }

    public double getMaxSecondPriceBackUp() {
        return maxSecondPriceBackUp;
    }

    public String getPlatAdzCodeAdzTypeKey() {
        return adPlatConfig.platId + "_" + adzConfig.adzCode + "_" + adzConfig.adzType;
    }

    public void setRotaRequestTime() {
        startRotaRequestTime = System.currentTimeMillis();
    }

    public long getStartRotaRequestTime() {
        return startRotaRequestTime;
    }

    public void setStartRotaRequestTime(long time) {
        startRotaRequestTime = time;
    }

    public void setShowFailMainPlat(boolean mainPlat) {
        showFailMainPlat = mainPlat;
    }

    public boolean isShowFailMainPlat() {
        return showFailMainPlat;
    }

    // ---- notices to the host
    public void notifyRequestAdSuccess() {
        adCallback.onReceiveAdSuccess(this);
    }

    public void notifyRequestAdSuccess(double price) {
        bidPrice = price;
        report("bidPrice", price);
        adCallback.onReceiveAdSuccess(this);
    }

    /** The adapter's bid for this request (0: no bid). */
    public void notifyBidPrice(double price) {
        bidPrice = price;
        report("bidPrice", price);
        adCallback.onBidPrice(this, price);
    }

    /** Sends the server-to-server win notice (nurl) or loss notice (lurl). */
    public void notifyDisplayWinner(boolean win, String nurl, String lurl, double price, String lossType) {
        report(win ? "winNotice" : "lossNotice", win ? nurl : lurl, price, lossType);
    }

    /** Ends this adapter's ad and frees what it holds. */
    public void finish() {
        onFinishClearCache();
    }

    public void notifyRequestAdFail(int code, String msg) {
        adCallback.onReceiveAdFailed(this, code, msg);
    }

    public void notifyShowAd() {
        adCallback.onShowAd(this);
    }

    public void notifyShowAdError(int code, String msg) {
        adCallback.onShowAdError(this, code, msg);
    }

    public void notifyClickAd() {
        adCallback.onClickAd(this);
    }

    public void notifyCloseAd() {
        adCallback.onCloseAd(this);
    }

    // ---- reports
    public void reportRequestAd() {
        report("reportRequestAd");
    }

    public void reportUnionRequest() {
        report("reportUnionRequest");
    }

    public void reportChildBidRequest() {
        report("reportChildBidRequest");
    }

    public void reportUnionBidRequest() {
        report("reportUnionBidRequest");
    }

    public void reportUnionBidRequestSuccess(double price) {
        report("reportUnionBidRequestSuccess", price);
    }

    public void reportFilledValueEvent(String network, String placementId, double price) {
        report("reportFilledValueEvent", network, placementId, price);
    }

    public void reportAdvPrice(String price, int type) {
        report("reportAdvPrice", price, type);
    }

    public void reportUnionAdvPrice(String price) {
        report("reportUnionAdvPrice", price);
    }

    private void report(String name, Object... values) {
        Object[] line = new Object[values.length + 1];
        line[0] = adPlatConfig.platId;
        System.arraycopy(values, 0, line, 1, values.length);
        AdReporter.getInstance().record(name, line);
    }
}
