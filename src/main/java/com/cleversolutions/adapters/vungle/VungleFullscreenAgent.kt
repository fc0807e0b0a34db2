/*
 * Loads and plays a Vungle fullscreen placement, forwarding only callbacks for its own placement
 * to the mediation agent. requestAd reports loaded at once when Vungle can already play the
 * placement and markup. Otherwise it calls Vungle.loadAd with itself as callback, and onAdLoad
 * reports the load. showAd checks canPlayAd again before playAd. Play events map to shown,
 * clicked, completed on reward, and closed.
 */
package com.cleversolutions.adapters.vungle

import com.cleversolutions.ads.mediation.MediationAgent
import com.vungle.warren.AdConfig
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

class VungleFullscreenAgent(
    private val placement: String,
    private val adMarkup: String?
) : MediationAgent(), LoadAdCallback, PlayAdCallback {

    private var creativeIdentifier: String? = placement

    override fun creativeId(id: String?) {
        creativeIdentifier = id
    }

    override fun getCreativeIdentifier() = creativeIdentifier

    override fun getVersionInfo() = "6.12.1"

    override fun onAdClick(placementId: String?) {
        if (placementId == placement) {
            onAdClicked()
        }
    }

    /**
     * Only this single-argument onAdEnd reports the close; the three-argument overload does
     * nothing.
     */
    override fun onAdEnd(placementId: String?) {
        if (placementId == placement) {
            onAdClosed()
        }
    }

    override fun onAdEnd(placementId: String?, completed: Boolean, clicked: Boolean) {
        // ignore
    }

    override fun onAdLeftApplication(placementId: String?) {
        // ignore
    }

    override fun onAdLoad(placementId: String?) {
        if (placementId == placement) {
            onAdLoaded()
        }
    }

    override fun onAdRewarded(placementId: String?) {
        if (placementId == placement) {
            onAdCompleted()
        }
    }

    override fun onAdStart(placementId: String?) {
        if (placementId == placement) {
            onAdShown()
        }
    }

    override fun onAdViewed(placementId: String?) {
        // ignore
    }

    /**
     * This agent is the callback for both loadAd and playAd, and errors from either are reported
     * as load failures.
     */
    override fun onError(placementId: String?, error: VungleException?) {
        if (placementId == placement) {
            reportLoadError(this, error)
        }
    }

    override fun requestAd() {
        if (Vungle.canPlayAd(placement, adMarkup)) {
            onAdLoaded()
        } else {
            Vungle.loadAd(placement, adMarkup, AdConfig(), this)
        }
    }

    override fun showAd() {
        // Without a playable ad, the show fails with "Ad not ready" and playAd is not called.
        if (!Vungle.canPlayAd(placement, adMarkup)) {
            showFailed("Ad not ready")
            return
        }
        val config = AdConfig()
        config.d(adSettings.mutedAdSounds)
        Vungle.playAd(placement, adMarkup, config, this)
    }
}
