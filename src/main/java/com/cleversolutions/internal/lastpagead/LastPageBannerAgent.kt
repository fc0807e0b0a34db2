/*
 * Builds a banner from the last-page content. The view is inflated and bound in the constructor
 * and the request is completed there, so the agent is loaded as soon as it exists.
 */
package com.cleversolutions.internal.lastpagead

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.android.R
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.internal.AdRequestData

/**
 * Shows the app's last-page ad in a banner view.
 */
internal class LastPageBannerAgent(
    context: Context?,
    content: LastPageAdContent,
    settings: AdRequestData
) : MediationBannerAgent() {
    private val bannerView: View

    init {
        initUnit(null, 1, lastPageInfo(settings), 0.0, null)
        // Uses the given context, else the agent's own.
        bannerView = LayoutInflater.from(context ?: getContext())
            .inflate(R.layout.cas_last_page_banner, null)
        bannerView.bindLastPage(content, this)
        completeRequest()
    }

    override fun getView(): View = bannerView

    override fun requestAd() = onAdLoaded()
}
