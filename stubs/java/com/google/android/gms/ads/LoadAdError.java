// Stand-in for the Google Mobile Ads SDK's load error (an outside SDK not built here): the
// error of a failed load, with one of the AdRequest.ERROR_CODE_* codes.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
