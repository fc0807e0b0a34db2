/*
 * Builds the GMA-domain errors for the ad adapter. Each factory pairs a ScarErrorCode with a
 * message and a context list, usually the placement id, the query id and the message again.
 * Placement-based failures read their ids from ads.PlacementInfo, while noAdError takes raw ids
 * because its caller has only strings.
 */
package com.unity3d.scar.adapter.common;

@SuppressWarnings("WeakerAccess")
public class ScarAdError extends AdError {
    /**
     * Passes a null message, so only the code and the context reach AdError.
     */
    public ScarAdError(ScarErrorCode code, Object... context) {
        super(code, null, context);
    }

    public ScarAdError(ScarErrorCode code,String message, Object... context) {
        super(code, message, context);
    }

    public static ScarAdError notLoadedError(ads.PlacementInfo placementInfo) {
        // String.format renders a null placement id as the text "null".
        String message = String.format("Cannot show ad that is not loaded for placement %s", placementInfo.getPlacementId());
        return new ScarAdError(ScarErrorCode.AD_NOT_LOADED_ERROR, message, placementInfo.getPlacementId(), placementInfo.getQueryId(), message);
    }

    public static ScarAdError unsupportedError(String message){
        return new ScarAdError(ScarErrorCode.SCAR_UNSUPPORTED, message);
    }

    public static ScarAdError internalLoadError(ads.PlacementInfo placementInfo, String errorMessage) {
        return new ScarAdError(ScarErrorCode.INTERNAL_LOAD_ERROR, errorMessage, placementInfo.getPlacementId(), placementInfo.getQueryId(), errorMessage);
    }

    public static ScarAdError internalShowError(ads.PlacementInfo placementInfo, String errorMessage) {
        return new ScarAdError(ScarErrorCode.INTERNAL_SHOW_ERROR, errorMessage, placementInfo.getPlacementId(), placementInfo.getQueryId(), errorMessage);
    }

    /**
     * No placement or query applies here, so the context holds just the message.
     */
    public static ScarAdError internalSignalsError(String errorMessage) {
        return new ScarAdError(ScarErrorCode.INTERNAL_SIGNALS_ERROR, errorMessage, errorMessage);
    }

    public static ScarAdError noAdError(String placementId, String queryId, String errorMessage) {
        return new ScarAdError(ScarErrorCode.NO_AD_ERROR, errorMessage, placementId, queryId, errorMessage);
    }

    public static ScarAdError queryNotFoundError(ads.PlacementInfo placementInfo) {
        String message = String.format("Missing queryInfoMetadata for ad %s", placementInfo.getPlacementId());
        return new ScarAdError(ScarErrorCode.QUERY_NOT_FOUND_ERROR, message, placementInfo.getPlacementId(), placementInfo.getQueryId(), message);
    }

    /**
     * Every ScarAdError reports the same domain, whatever its code.
     */
    @Override
    public String getDomain() {
        return "GMA";
    }
}
