// Stand-in for InMobi's ad description (an outside SDK not built here): the creative id and bid
// of a loaded ad, made from the placement id.
package com.inmobi.ads;

import org.json.JSONObject;

public class AdMetaInfo {
    private final String creativeID;
    private final double bid;
    private final JSONObject bidInfo = new JSONObject();

    /**
     * The bid in USD CPM is 1 plus the placement id's last three digits in cents: 1234 bids 3.34.
     */
    AdMetaInfo(long placementId) {
        creativeID = "creative-" + placementId;
        bid = 1 + (placementId % 1000) / 100.0;
    }

    public String getCreativeID() {
        return creativeID;
    }

    public double getBid() {
        return bid;
    }

    /** More about the bid; empty here. */
    public JSONObject getBidInfo() {
        return bidInfo;
    }
}
