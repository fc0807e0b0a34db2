// Stand-in for the Google Mobile Ads SDK's error (an outside SDK not built here): a code and a
// message, as reported when a full-screen ad fails to show.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
