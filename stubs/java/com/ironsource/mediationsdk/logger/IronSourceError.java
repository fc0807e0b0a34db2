// Stand-in for IronSource's SDK error (an outside SDK not built here): a code and a message.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    /** The SDK was not initialized before the request. */
    public static final int ERROR_CODE_INIT_FAILED = 508;
    /** No fill for an interstitial or rewarded video. */
    public static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;
    /** The request names no instance. */
    public static final int ERROR_CODE_INVALID_INSTANCE = 510;
    public static final int ERROR_NO_INTERNET_CONNECTION = 520;
    /** No fill for a banner. */
    public static final int ERROR_BN_LOAD_NO_FILL = 606;

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
