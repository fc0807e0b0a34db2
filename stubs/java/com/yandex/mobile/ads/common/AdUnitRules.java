// Not a class of Yandex's SDK: the rules by which this stand-in of the SDK answers an ad unit id,
// shared by its banner, interstitial and rewarded ads.
package com.yandex.mobile.ads.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdUnitRules {
    private static final Pattern REVENUE_TAIL = Pattern.compile("-(\\d{1,9})$");

    private AdUnitRules() {
    }

    /**
     * The load error for the id, or null when it loads: a blank id is an invalid request (2), an
     * id containing "nofill" has no fill (4).
     */
    public static AdRequestError loadError(String adUnitId) {
        if (adUnitId == null || adUnitId.trim().isEmpty())
            return new AdRequestError(2, "Invalid request: empty ad unit id");
        if (adUnitId.contains("nofill"))
            return new AdRequestError(4, "Ad request completed successfully, but there are no ads");
        return null;
    }

    /**
     * The impression data of a show: an id ending in "-<digits>" pays those digits in micro USD
     * ("R-M-1-2500" pays 0.0025); any other id reports no data (null).
     */
    public static ImpressionData impressionData(String adUnitId) {
        Matcher tail = REVENUE_TAIL.matcher(adUnitId == null ? "" : adUnitId);
        if (!tail.find()) return null;
        double revenue = Long.parseLong(tail.group(1)) / 1_000_000.0;
        return new ImpressionData("{\"adUnitId\":\"" + adUnitId + "\",\"revenueUSD\":" + revenue + "}");
    }
}
