// Stand-in for IronSource's LevelPlay banner layout (an outside SDK not built here): the view of one
// LevelPlay banner. Its loaded ad makes an impression when the layout is first attached to a window.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    volatile LevelPlayBannerListener listener;
    private volatile boolean destroyed;
    /** The loaded ad until its impression. */
    private AdInfo pendingImpression;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
        this.listener = listener;
    }

    /** Called on the main thread when an ad was loaded into the layout. */
    void onLoaded(AdInfo info) {
        pendingImpression = info;
        if (isAttachedToWindow()) reportImpression();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    private void reportImpression() {
        AdInfo info = pendingImpression;
        if (info == null || destroyed) return;
        pendingImpression = null;
        IronSource.postImpression(info);
    }

    /** The layout serves no more ads and leaves its parent. */
    void destroy() {
        destroyed = true;
        post(() -> {
            pendingImpression = null;
            if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        });
    }
}
