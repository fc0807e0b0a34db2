/*
 * Starts the IronSource SDK and creates its ad objects: demand-only waterfall agents for an
 * instance id, and bidding units for banner, interstitial and rewarded types. One listener object
 * is given to the SDK for demand-only interstitial and rewarded events, and the same object
 * creates the fullscreen agents, so agents and events meet in one place.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.ironsource.IronSourceBiddingUnit
import com.cleversolutions.adapters.ironsource.IronSourceDemandOnlyBannerAgent
import com.cleversolutions.adapters.ironsource.IronSourceDemandOnlyListener
import com.cleversolutions.adapters.ironsource.IronSourceLifecycleCallbacks
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.internal.services.CASCore
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.utils.IronSourceUtils

/**
 * IronSource: waterfall entries are demand-only instances (the entry's "instance"), "zi" entries
 * bid through LevelPlay mediation. The SDK starts with the "appKey" of the network's settings.
 */
class IronSourceAdapter : MediationAdapter("IronSource") {

    /**
     * Created with the adapter, handed to the SDK in initMain, and asked by initAgent for
     * fullscreen agents.
     */
    private val demandOnlyListener = IronSourceDemandOnlyListener()

    override fun getVersion(): String = IronSourceUtils.getSDKVersion()

    override fun initMain() {
        val appKey = getSettings()?.getString("appKey").orEmpty()
        // An empty key ends initialization with an error message, without calling the SDK.
        if (appKey.isEmpty()) {
            onInitialized("App key is empty")
            return
        }
        val contextService = CASCore.instance.contextService
        IronSource.setAdaptersDebug(CASCore.instance.isDebugMode)
        IronSource.setISDemandOnlyInterstitialListener(demandOnlyListener)
        IronSource.setISDemandOnlyRewardedVideoListener(demandOnlyListener)
        contextService.application.registerActivityLifecycleCallbacks(IronSourceLifecycleCallbacks())
        // Prefers the current activity when one is known, else the application.
        IronSource.init(contextService.activityOrNull ?: contextService.application, appKey) {
            onInitialized(null)
        }
    }

    /**
     * Type 1 is banner, 2 interstitial and 4 rewarded, as in the AdType flags; other types get no
     * agent.
     */
    override fun initAgent(type: Int, info: MediationInfo): MediationAgent? {
        val instance = info.getString("instance")
        return when (type) {
            1 -> IronSourceDemandOnlyBannerAgent(instance)
            2, 4 -> demandOnlyListener.createAgent(instance, type)
            else -> null
        }
    }

    override fun initBidding(type: Int, info: MediationInfo): BiddingUnit? =
        if (type == 1 || type == 2 || type == 4) IronSourceBiddingUnit(type, info) else null

    /**
     * Keeps the SDK's adapter debug logging in step with the debug mode.
     */
    override fun onDebugModeChanged(enabled: Boolean) {
        IronSource.setAdaptersDebug(enabled)
    }
}
