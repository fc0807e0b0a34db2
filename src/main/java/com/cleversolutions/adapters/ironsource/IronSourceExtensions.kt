package com.cleversolutions.adapters.ironsource

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

/**
 * The SDK serves one LevelPlay banner at a time: the live layout, shared by all banner agents.
 */
@Volatile
private var bannerLayoutReference: WeakReference<IronSourceBannerLayout>? = null

internal fun bannerReference(): WeakReference<IronSourceBannerLayout>? = bannerLayoutReference

internal fun setBannerReference(reference: WeakReference<IronSourceBannerLayout>?) {
    bannerLayoutReference = reference
}

/**
 * The SDK's banner size for the agent's size (its closest standard size), which the SDK takes when
 * a banner layout is created; the layout's listener is set on the layout afterwards.
 */
internal fun bannerListenerFor(agent: MediationBannerAgent): ISBannerSize {
    val size = when (agent.sizeId) {
        1 -> AdSize.LEADERBOARD
        2 -> AdSize.MEDIUM_RECTANGLE
        else -> AdSize.BANNER
    }
    return ISBannerSize(size.width, size.height)
}

/**
 * Fails the agent's load with the error code of the SDK's error: 3 no fill, 2 no connection,
 * 6 configuration (SDK not initialized, missing instance), else 0.
 */
internal fun reportLoadError(agent: MediationAgent, error: IronSourceError?) {
    if (error == null) {
        agent.onAdFailedToLoad("Empty error", 0)
        return
    }
    val code = when (error.errorCode) {
        IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, IronSourceError.ERROR_BN_LOAD_NO_FILL -> 3
        IronSourceError.ERROR_NO_INTERNET_CONNECTION -> 2
        IronSourceError.ERROR_CODE_INIT_FAILED, IronSourceError.ERROR_CODE_INVALID_INSTANCE -> 6
        else -> 0
    }
    agent.onAdFailedToLoad(error.errorMessage, code)
}

/**
 * Pays the agent's shown ad from the SDK's impression data, which every listener gets for every
 * impression: only the impression of the agent's auction counts. Without a revenue in the data,
 * the bid's price is paid.
 */
internal fun MediationAgent.reportImpression(ad: ImpressionData, adInfo: AdInfo?) {
    if (adInfo == null || ad.auctionId != adInfo.auctionId) return
    val revenue = ad.revenue
    if (revenue != null) onAdRevenuePaid(revenue, 1)
    else onAdRevenuePaid(cpm / 1000.0, priceAccuracy)
}
