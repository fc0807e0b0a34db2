// Stand-in for the Google Mobile Ads SDK's ad request (an outside SDK not built here): it keeps
// the child-directed tag of a load, and names the load error codes.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final boolean tagForChildDirectedTreatment;

    private AdRequest(boolean tagForChildDirectedTreatment) {
        this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
    }

    public boolean isTagForChildDirectedTreatment() {
        return tagForChildDirectedTreatment;
    }

    public static final class Builder {
        private boolean tagForChildDirectedTreatment;

        public Builder setTagForChildDirectedTreatment(boolean tag) {
            tagForChildDirectedTreatment = tag;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(tagForChildDirectedTreatment);
        }
    }
}
