/*
 * Loads and shows a Vungle banner for one placement and coordinates, through bannerCache, with the
 * agent already presenting that placement. A request runs on the main thread through
 * onRequestMainThread and Banners.loadBanner. The SDK then calls onAdLoad, which releases the
 * presenting agent's banner if that banner has recorded an impression. It then creates a new
 * VungleBanner and an empty FrameLayout and reports onAdLoaded. The banner is attached to that
 * layout later, in resume, guarded by pendingAttach. Disposal goes through destroyMainThread, and
 * onDestroyMainThread clears the cache entry only if it still points to this agent.
 */
package com.cleversolutions.adapters.vungle

import android.view.ViewGroup
import android.widget.FrameLayout
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.vungle.warren.AdConfig
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.Banners
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class VungleBannerAgent(
    private val placement: String,
    private val adMarkup: String?
) : MediationBannerAgent(), LoadAdCallback, PlayAdCallback {

    /**
     * Set by impressionComplete and reset to false each time a new banner is created. A later
     * agent for the same placement reads it through the cache to decide whether this banner may be
     * replaced.
     */
    private val impressionReceived = AtomicBoolean(false)
    private var banner: VungleBanner? = null
    /**
     * True from the start of banner creation in onAdLoad until resume attaches the banner. onError
     * and an unexpected exception clear it, so a created instance is then not kept.
     */
    private var pendingAttach = false
    /**
     * Starts as the placement id until creativeId supplies a value, which may be null.
     */
    private var creativeIdentifier: String? = placement

    private var bannerView: FrameLayout? = null

    override fun getView() = bannerView

    override fun creativeId(id: String?) {
        creativeIdentifier = id
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(banner)
        banner = null
    }

    override fun getCreativeIdentifier() = creativeIdentifier

    override fun getVersionInfo() = "6.12.1"

    override fun impressionComplete() {
        impressionReceived.set(true)
    }

    override fun isAdCached(): Boolean {
        // Counts as cached only while a banner instance exists; disposeAd clears it.
        return super.isAdCached() && banner != null
    }

    override fun onAdClick(placementId: String?) {
        // Clicks reported for other placements are ignored.
        if (placementId == placement) {
            onAdClicked()
        }
    }

    override fun onAdEnd(placementId: String?) {
        // ignore
    }

    override fun onAdEnd(placementId: String?, completed: Boolean, clicked: Boolean) {
        // ignore
    }

    override fun onAdLeftApplication(placementId: String?) {
        // ignore
    }

    override fun onAdLoad(placementId: String?) {
        if (placementId != placement) {
            warning("Loaded wrong Ad format placement: $placementId")
            return
        }

        // Check for banner presenter
        val wrapper = bannerCache[placement]?.get()
        // Another agent is presenting this placement. Its banner may be replaced only after it has
        // recorded an impression; otherwise this load fails with code 8 through reportLoadError.
        if (wrapper != null) {
            // Check for valid impression
            if (!wrapper.impressionReceived.get()) {
                reportLoadError(this, VungleException(8))
                return
            }
            val oldBanner = wrapper.banner
            if (oldBanner != null) {
                oldBanner.l()
            } else {
                warning("Banner is presented but instance is null")
            }
            // Clean up
            bannerCache[placement] = null
        }
        var instance: VungleBanner?
        pendingAttach = true
        // If onError runs for this placement during getBanner, it clears pendingAttach, and the
        // check below then drops the instance.
        try {
            instance = Banners.getBanner(
                placement,
                adMarkup,
                buildAdConfig(),
                this
            )
        } catch (err: VungleException) {
            // onError has already reported the failure and cleared pendingAttach.
            instance = null
            onError(placement, err)
        } catch (err: Throwable) {
            instance = null
            pendingAttach = false
            onAdFailedToLoad(err.toString(), 0)
        }

        // A null instance or a cleared flag means the failure was already reported, so nothing is
        // stored.
        if (instance != null && pendingAttach) {
            banner = instance
            instance.m(true)
            // Registers this agent as the placement's presenter in place of the entry cleared
            // above.
            bannerCache[placement] = WeakReference(this)
            // Resetting it makes the next load for this placement wait for this banner's
            // impression.
            impressionReceived.set(false)
            // The layout stays empty here; resume adds the banner to it.
            val bannerView = FrameLayout(context)
            bannerView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            this.bannerView = bannerView
            onAdLoaded()
        }
    }

    override fun onAdRewarded(placementId: String?) {
        // ignore
    }

    override fun onAdStart(placementId: String?) {
        // ignore
    }

    override fun onAdViewed(placementId: String?) {
        // ignore
    }

    /**
     * Clears the cache entry only when it still points to this agent, so disposing an older agent
     * does not unregister a newer presenter. The layout is emptied in either case.
     */
    override fun onDestroyMainThread(target: Any) {
        val banner = bannerCache[placement]
        if (banner?.get() == this) {
            bannerCache[placement] = null
            if (target is VungleBanner) target.l()
        }
        (view as? ViewGroup)?.removeAllViews()
        bannerView = null
    }

    override fun onError(placementId: String?, error: VungleException?) {
        if (placementId == placement) {
            pendingAttach = false
            reportLoadError(this, error)
        }
    }

    override fun onRequestMainThread() {
        // Check impression before request
        val wrapper = bannerCache[placement]?.get()
        // Applies the same impression check as onAdLoad before any network request, so no
        // replacement is requested while the current banner has no impression.
        if (wrapper != null && !wrapper.impressionReceived.get()) {
            reportLoadError(this, VungleException(8))
            return
        }
        Banners.loadBanner(
            placement,
            adMarkup,
            buildAdConfig(),
            this
        )
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun resume() {
        super.resume()
        val banner = banner
        // Attaches at most once per created banner, because pendingAttach is false after the first
        // attach.
        if (banner == null || !pendingAttach) return
        // Relies on bannerView, which onAdLoad sets together with banner.
        val bannerLayout = view as ViewGroup
        banner.setAdVisibility(true)
        bannerLayout.addView(banner)
        banner.p()
        pendingAttach = false
    }

    private fun buildAdConfig(): BannerAdConfig {
        // sizeId 1 maps to leaderboard, 2 to MREC, and any other value to the standard banner.
        val adSize = when (sizeId) {
            1 -> {
                AdConfig.AdSize.BANNER_LEADERBOARD
            }
            2 -> {
                AdConfig.AdSize.VUNGLE_MREC
            }
            else -> {
                AdConfig.AdSize.BANNER
            }
        }
        return BannerAdConfig(adSize)
    }
}
