// Stand-in for InMobi's ad request status (an outside SDK not built here): why a request failed,
// and the stand-in's rule for which placements have an ad.
package com.inmobi.ads;

import java.util.Locale;

public class InMobiAdRequestStatus {
    public enum StatusCode {
        NO_ERROR,
        NO_FILL,
        REQUEST_INVALID,
        MISSING_REQUIRED_DEPENDENCIES,
        MONETIZATION_DISABLED,
        CONFIGURATION_ERROR,
        NETWORK_UNREACHABLE,
        REQUEST_TIMED_OUT,
        LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING,
        GET_SIGNALS_CALLED_WHILE_LOADING,
        REPETITIVE_LOAD,
        EARLY_REFRESH_REQUEST
    }

    private final StatusCode statusCode;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    /** The code in words, as "no fill". */
    public String getMessage() {
        return statusCode.name().toLowerCase(Locale.ENGLISH).replace('_', ' ');
    }

    /**
     * Null when the placement has an ad; an id of 0 or less is an invalid request, one ending in
     * 404 has no fill.
     */
    static InMobiAdRequestStatus forPlacement(long placementId) {
        if (placementId <= 0) return new InMobiAdRequestStatus(StatusCode.REQUEST_INVALID);
        if (placementId % 1000 == 404) return new InMobiAdRequestStatus(StatusCode.NO_FILL);
        return null;
    }
}
