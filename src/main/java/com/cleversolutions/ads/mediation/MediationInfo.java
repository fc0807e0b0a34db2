package com.cleversolutions.ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * One network of the settings document: its name, the identifier of this entry and the
 * network's own settings (placement ids, app keys).
 */
public class MediationInfo {
    private String net = "";
    @Nullable
    private String id;
    @Nullable
    private HashMap<String, String> settings;

    public MediationInfo(@NonNull String net, @Nullable String id, @Nullable Map<String, String> settings) {
        this.net = net;
        this.id = id;
        this.settings = settings == null ? null : new HashMap<>(settings);
    }

    @NonNull
    public String getNet() {
        return net;
    }

    /**
     * The entry's id, or the network name when it has none.
     */
    @NonNull
    public String getIdentifier() {
        return id == null || id.isEmpty() ? net : id;
    }

    /**
     * A value of the network's settings, or "" when missing.
     */
    @NonNull
    public String getString(@NonNull String key) {
        String value = settings == null ? null : settings.get(key);
        return value == null ? "" : value;
    }
}
