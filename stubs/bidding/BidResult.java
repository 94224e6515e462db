/*
 * Stand-in for the ad mediation host's server-to-server bid result (the host is an outside
 * library): the bid server's answer to a BidRequest, handed to the adapter's onBidResult.
 */
package bidding;

public class BidResult {
    private final String bidId;
    private final double price;
    private final String payLoad;
    private final String nurl;
    private final String lurl;

    public BidResult(String bidId, double price, String payLoad, String nurl, String lurl) {
        this.bidId = bidId;
        this.price = price;
        this.payLoad = payLoad;
        this.nurl = nurl;
        this.lurl = lurl;
    }

    public String getBidId() {
        return bidId;
    }

    public double getPrice() {
        return price;
    }

    /** the won ad's markup */
    public String getPayLoad() {
        return payLoad;
    }

    /** the win notice url */
    public String getNurl() {
        return nurl;
    }

    /** the loss notice url */
    public String getLurl() {
        return lurl;
    }
}
