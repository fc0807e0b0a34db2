package com.cleversolutions.ads.mediation;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cleversolutions.ads.AdSize;
import com.cleversolutions.internal.mediation.MediationController;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A banner ad of a network: its view is shown in a banner container.
 */
public abstract class MediationBannerAgent extends MediationAgent {
    /**
     * While set, the container does not refresh the banner.
     */
    public final AtomicBoolean refreshPaused = new AtomicBoolean(false);
    /**
     * False when the container must not replace this banner on its refresh interval.
     */
    public boolean refreshable = true;
    @NonNull
    private AdSize size = AdSize.BANNER;

    @Nullable
    public abstract View getView();

    @Override
    public void initUnit(@Nullable MediationController manager, int type, @NonNull MediationInfo info,
                         double cpm, @Nullable AdSize size) {
        super.initUnit(manager, type, info, cpm, size);
        if (size != null) this.size = size;
    }

    @NonNull
    public AdSize getSize() {
        return size;
    }

    public void setSize(@NonNull AdSize size) {
        this.size = size;
    }

    /**
     * The standard size closest to the banner's: 0 banner, 1 leaderboard, 2 medium rectangle.
     */
    public int getSizeId() {
        AdSize closest = size.findClosestSize();
        if (AdSize.LEADERBOARD.equals(closest)) return 1;
        if (AdSize.MEDIUM_RECTANGLE.equals(closest)) return 2;
        return 0;
    }

    /**
     * The banner's size in pixels, centred in the container.
     */
    @NonNull
    public FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(toPixels(size.getWidth()), toPixels(size.getHeight()),
                Gravity.CENTER);
    }

    /**
     * As {@link #createLayoutParams()}, but an adaptive banner takes the container's width.
     */
    @NonNull
    public FrameLayout.LayoutParams createAdaptiveLayout() {
        FrameLayout.LayoutParams params = createLayoutParams();
        if (size.isAdaptive()) params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        return params;
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * The banner's impression is over: the container asks for the next one.
     */
    public void impressionComplete() {
    }

    private int toPixels(int dp) {
        Resources resources = getContext().getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics()));
    }
}
