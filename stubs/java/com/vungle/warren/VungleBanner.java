// A stand-in for Vungle's SDK class VungleBanner: the view of a loaded banner, which reports its
// creative id, start and viewed events (posted to the main looper) when it starts playing.
package com.vungle.warren;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class VungleBanner extends FrameLayout {
    private final String placementId;
    private final PlayAdCallback callback;
    private boolean hostDriven;
    private boolean visible;
    private boolean started;
    private boolean destroyed;

    VungleBanner(Context context, String placementId, AdConfig.AdSize size, PlayAdCallback callback) {
        super(context);
        this.placementId = placementId;
        this.callback = callback;
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new LayoutParams(Math.round(size.width * density), Math.round(size.height * density)));
    }

    /**
     * Called with true on a fresh banner before it is attached: the host drives its playback with
     * setAdVisibility and p(). The stand-in only keeps the value: it plays on p() alone.
     */
    public void m(boolean hostDriven) {
        this.hostDriven = hostDriven;
    }

    /**
     * Whether the banner is on screen; a hidden banner does not start playing.
     */
    public void setAdVisibility(boolean visible) {
        this.visible = visible;
    }

    /**
     * Starts playing the banner once it is visible: its creative id, start and viewed events.
     */
    public void p() {
        if (destroyed || started || !visible) return;
        started = true;
        Vungle.post(() -> {
            if (destroyed) return;
            callback.creativeId(Vungle.creativeId(placementId));
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
        });
    }

    /**
     * Destroys the banner: it leaves its parent and reports nothing more.
     */
    public void l() {
        destroyed = true;
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(this);
    }
}
