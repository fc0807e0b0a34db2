// Stand-in for IronSource's impression data listener (an outside SDK not built here): told of
// every LevelPlay impression of the app.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
