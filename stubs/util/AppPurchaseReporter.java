/*
 * Stand-in for the ad mediation host's ad-revenue reporter (the host is an outside library; the
 * real one sends each impression's revenue on to the analytics partners). It keeps each report so a
 * run can read it.
 */
package util;

import java.util.ArrayList;
import java.util.List;

public class AppPurchaseReporter {
    private static final AppPurchaseReporter INSTANCE = new AppPurchaseReporter();
    private final List<PurchaseInfo> reported = new ArrayList<>();

    public static AppPurchaseReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void reportTradplusAppPurchase(PurchaseInfo info) {
        reported.add(info);
    }

    public synchronized List<PurchaseInfo> getReported() {
        return new ArrayList<>(reported);
    }

    public synchronized void clear() {
        reported.clear();
    }

    /** One impression's revenue (per impression) and where it came from. */
    public static class PurchaseInfo {
        public final double price;
        public final int platId;
        public final String adzCode;
        public final String networkName;
        public String precisionType;
        public String setId;
        public String flowGroupId;
        public String rotaId;
        public double secondPriceMax;
        public double secondPriceBackup;

        public PurchaseInfo(double price, int platId, String adzCode, String networkName) {
            this.price = price;
            this.platId = platId;
            this.adzCode = adzCode;
            this.networkName = networkName;
        }

        public void setPrecisionTypeStr(String precisionType) {
            this.precisionType = precisionType;
        }

        public void setRotaMessage(String setId, String flowGroupId, String rotaId) {
            this.setId = setId;
            this.flowGroupId = flowGroupId;
            this.rotaId = rotaId;
        }

        public void setSecond_price_max(double price) {
            secondPriceMax = price;
        }

        public void setSecond_price_backup(double price) {
            secondPriceBackup = price;
        }
    }
}
