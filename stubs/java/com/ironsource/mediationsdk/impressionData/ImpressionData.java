// Stand-in for IronSource's impression data (an outside SDK not built here): the auction of a
// shown LevelPlay ad and the revenue of that impression.
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {
    private final String auctionId;
    private final Double revenue;

    public ImpressionData(String auctionId, Double revenue) {
        this.auctionId = auctionId;
        this.revenue = revenue;
    }

    public String getAuctionId() {
        return auctionId;
    }

    /** Revenue of the impression in USD, or null when undisclosed. */
    public Double getRevenue() {
        return revenue;
    }
}
