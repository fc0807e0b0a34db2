// Stand-in for Yandex's SDK impression data (an outside SDK not built here): the JSON text the SDK
// reports with an impression, with the revenue in "revenueUSD".
package com.yandex.mobile.ads.common;

public class ImpressionData {
    private final String rawData;

    public ImpressionData(String rawData) {
        this.rawData = rawData;
    }

    public String getRawData() {
        return rawData;
    }
}
