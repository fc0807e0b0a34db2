/*
 * Receives IronSource demand-only interstitial and rewarded video callbacks, which carry only an
 * instance id, and routes each to the agent registered under that id. createAgent builds a private
 * agent per id and records it in the interstitial or rewarded map inside a CASHandler.main block.
 * Each agent loads and shows through the static IronSource demand-only calls, but its outcome
 * reaches it only through this listener's lookups. A callback with an unknown or null id finds no
 * agent and is dropped.
 */
package com.cleversolutions.adapters.ironsource

import android.app.Activity
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CASHandler
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.utils.IronSourceUtils

internal class IronSourceDemandOnlyListener : ISDemandOnlyInterstitialListener,
    ISDemandOnlyRewardedVideoListener {

    private val interstitialAgents = HashMap<String, MediationAgent>()
    private val rewardedAgents = HashMap<String, MediationAgent>()

    // Type 2 is interstitial, any other type is rewarded video
    fun createAgent(id: String, type: Int): MediationAgent {
        val agent = if (type == 2)
            DemandOnlyInterstitialAgent(id)
        else DemandOnlyRewardedVideoAgent(id)

        // The agent is returned before this block runs, so callbacks that arrive first find no
        // agent. Registering an id again replaces the earlier agent, and entries are never removed
        // here.
        CASHandler.main {
            if (type == 2)
                interstitialAgents[id] = agent
            else rewardedAgents[id] = agent
        }
        return agent
    }

    override fun onInterstitialAdClicked(instanceId: String?) {
        interstitialAgents[instanceId]?.onAdClicked()
    }

    override fun onInterstitialAdClosed(instanceId: String?) {
        interstitialAgents[instanceId]?.onAdClosed()
    }

    override fun onInterstitialAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        interstitialAgents[instanceId]?.let { reportLoadError(it, error) }
    }

    override fun onInterstitialAdOpened(instanceId: String?) {
        interstitialAgents[instanceId]?.onAdShown()
    }

    override fun onInterstitialAdReady(instanceId: String?) {
        interstitialAgents[instanceId]?.onAdLoaded()
    }

    override fun onInterstitialAdShowFailed(instanceId: String?, error: IronSourceError?) {
        // A show failure without an error object is reported as "Empty error"; the rewarded path
        // does the same.
        interstitialAgents[instanceId]?.showFailed(error?.errorMessage ?: "Empty error")
    }

    override fun onRewardedVideoAdClicked(instanceId: String?) {
        rewardedAgents[instanceId]?.onAdClicked()
    }

    override fun onRewardedVideoAdClosed(instanceId: String?) {
        rewardedAgents[instanceId]?.onAdClosed()
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        rewardedAgents[instanceId]?.let { reportLoadError(it, error) }
    }

    override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {
        rewardedAgents[instanceId]?.onAdLoaded()
    }

    override fun onRewardedVideoAdOpened(instanceId: String?) {
        rewardedAgents[instanceId]?.onAdShown()
    }

    override fun onRewardedVideoAdRewarded(instanceId: String?) {
        rewardedAgents[instanceId]?.onAdCompleted()
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String?, error: IronSourceError?) {
        rewardedAgents[instanceId]?.showFailed(error?.errorMessage ?: "Empty error")
    }

    private class DemandOnlyInterstitialAgent(
        private val adId: String
    ) : MediationAgent() {
        override fun getVersionInfo(): String = IronSourceUtils.getSDKVersion()

        override fun getCreativeIdentifier(): String = adId

        override fun isShowWithoutNetwork(): Boolean = false

        override fun requestAd() {
            // An id that is already ready is reported loaded at once with no new load request;
            // otherwise readiness arrives later through onInterstitialAdReady.
            if (IronSource.isISDemandOnlyInterstitialReady(adId)) {
                onAdLoaded()
            } else {
                IronSource.loadISDemandOnlyInterstitial(findActivity(), adId)
            }
        }

        override fun showAd() {
            if (IronSource.isISDemandOnlyInterstitialReady(adId)) {
                // When the agent's context is an Activity, it is handed to the SDK's
                // ContextProvider before showing; otherwise the show goes ahead without that
                // update.
                val activity = context as? Activity
                if (activity != null) ContextProvider.getInstance().updateActivity(activity)
                IronSource.showISDemandOnlyInterstitial(adId)
            } else {
                showFailed("Ad Not Ready")
            }
        }

    }

    private class DemandOnlyRewardedVideoAgent(
        private val adId: String
    ) : MediationAgent() {
        override fun getVersionInfo(): String = IronSourceUtils.getSDKVersion()

        override fun getCreativeIdentifier(): String = adId

        override fun isShowWithoutNetwork(): Boolean = false

        override fun requestAd() {
            // Same flow as the interstitial agent, with readiness reported through
            // onRewardedVideoAdLoadSuccess and the reward through onRewardedVideoAdRewarded.
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(adId)) {
                onAdLoaded()
            } else {
                IronSource.loadISDemandOnlyRewardedVideo(findActivity(), adId)
            }
        }

        /**
         * A show request for an unavailable video fails at once with "Ad Not Ready" instead of
         * calling the SDK's show.
         */
        override fun showAd() {
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(adId)) {
                val activity = context as? Activity
                if (activity != null) ContextProvider.getInstance().updateActivity(activity)
                IronSource.showISDemandOnlyRewardedVideo(adId)
            } else {
                showFailed("Ad Not Ready")
            }
        }

    }
}
