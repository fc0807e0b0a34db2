// Stand-in for IronSource's LevelPlay ad info (an outside SDK not built here): the demand network
// that filled a LevelPlay ad unit, its revenue and the auction it won.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String adNetwork;
    private final Double revenue;
    private final String encryptedCPM;
    private final String auctionId;

    public AdInfo(String adNetwork, Double revenue, String encryptedCPM, String auctionId) {
        this.adNetwork = adNetwork;
        this.revenue = revenue;
        this.encryptedCPM = encryptedCPM;
        this.auctionId = auctionId;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    /** Revenue of one impression in USD, or null when the network does not disclose it. */
    public Double getRevenue() {
        return revenue;
    }

    public String getEncryptedCPM() {
        return encryptedCPM;
    }

    public String getAuctionId() {
        return auctionId;
    }
}
