package com.cleversolutions.ads;

import androidx.annotation.Nullable;

/**
 * Settings of the consent dialog shown on initialization.
 */
public class ConsentFlow {
    private final boolean isEnabled;
    @Nullable
    private String privacyPolicyUrl;

    public ConsentFlow() {
        this(true);
    }

    /**
     * False keeps the dialog from being presented automatically.
     */
    public ConsentFlow(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * The app's privacy policy, shown as a link in the dialog.
     */
    public ConsentFlow withPrivacyPolicy(@Nullable String url) {
        privacyPolicyUrl = url;
        return this;
    }

    @Nullable
    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }
}
