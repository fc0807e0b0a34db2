/*
 * Loads an IronSource demand-only banner for a fixed instance id and exposes its layout as the
 * agent's view. A loaded flag set by onBannerAdLoaded gates destroyISDemandOnlyBanner, which runs
 * after an impression completes or on dispose.
 */
package com.cleversolutions.adapters.ironsource

import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.utils.IronSourceUtils

internal class IronSourceDemandOnlyBannerAgent(
    private val instanceId: String
) : MediationBannerAgent(), ISDemandOnlyBannerListener {

    private var loaded = false
    var layout: ISDemandOnlyBannerLayout? = null

    override fun getVersionInfo(): String = IronSourceUtils.getSDKVersion()

    override fun getView(): ISDemandOnlyBannerLayout? = layout

    override fun onBannerAdLoaded(instanceId: String?) {
        loaded = true
        onAdLoaded()
    }

    override fun onBannerAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        reportLoadError(this, error)
    }

    override fun onBannerAdShown(instanceId: String?) {
    }

    override fun onBannerAdClicked(instanceId: String?) {
        onAdClicked()
    }

    override fun onBannerAdLeftApplication(instanceId: String?) {
    }

    override fun requestAd() {
        val layout = IronSource.createBannerForDemandOnly(findActivity(), bannerListenerFor(this))
        layout.layoutParams = createLayoutParams()
        layout.setBannerDemandOnlyListener(this)
        // The load uses the activity bound to the new layout, and layout is assigned only after
        // the load call.
        IronSource.loadISDemandOnlyBanner(layout.activity, layout, instanceId)
        this.layout = layout
    }

    override fun impressionComplete() {
        // After an impression, the banner is destroyed and a load failure is reported with the
        // "Impression done" message.
        destroyBanner()
        onAdFailedToLoad("Impression done", 1001, 0f)
    }

    private fun destroyBanner() {
        // The flag limits destroy to a banner that finished loading and prevents a second destroy
        // for the same load.
        if (loaded) {
            loaded = false
            IronSource.destroyISDemandOnlyBanner(instanceId)
        }
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyBanner()
        layout = null
    }
}
