// Stand-in for IronSource's demand-only banner layout (an outside SDK not built here): the view of
// one demand-only banner instance and the Activity it was created for.
package com.ironsource.mediationsdk.demandOnly;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;

public class ISDemandOnlyBannerLayout extends FrameLayout {
    private final Activity activity;
    private volatile ISDemandOnlyBannerListener listener;

    public ISDemandOnlyBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) {
        this.listener = listener;
    }

    /** Read by the SDK to report the layout's events. */
    public ISDemandOnlyBannerListener getBannerDemandOnlyListener() {
        return listener;
    }
}
