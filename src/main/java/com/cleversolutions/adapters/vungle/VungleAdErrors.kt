/*
 * Turns a Vungle load failure into one onAdFailedToLoad call on the given mediation agent. It also
 * holds bannerCache, the per-placement weak link to the banner agent on screen, which
 * VungleBannerAgent reads and updates.
 */
package com.cleversolutions.adapters.vungle

import com.cleversolutions.ads.mediation.MediationAgent
import com.vungle.warren.error.VungleException
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * Keyed by placement. A null value and a cleared reference both mean that no banner agent holds
 * that placement. The weak reference lets a dropped agent be collected without its entry being
 * removed.
 */
internal val bannerCache: HashMap<String, WeakReference<VungleBannerAgent>?> = hashMapOf()

internal fun reportLoadError(agent: MediationAgent, error: VungleException?) {
    // A null exception is reported the same way as a code that matches no branch.
    if (error == null) {
        agent.onAdFailedToLoad("Unknown error", 0)
        return
    }
    // Map Vungle exception codes to load errors
    when (error.b()) {
        1 -> {
            agent.onAdFailedToLoad("No Fill", 3)
        }
        // Only this group passes the exception's own localized message through; every other branch
        // uses fixed text.
        3, 5, 12, 13, 17, 18, 19, 28, 29, 30, 34, 35, 36 -> {
            agent.onAdFailedToLoad(error.localizedMessage, 6, 360f)
        }
        4, 37 -> {
            agent.onAdFailedToLoad("Ad Expired", 1001, 0f)
        }
        6, 7, 9, 16 -> {
            agent.onAdFailedToLoad("Not initialized", 0)
        }
        8 -> {
            agent.onAdFailedToLoad("Instance already presenting or loading", 0, 5f)
        }
        10, 25 -> {
            agent.onAdFailedToLoad("Operation canceled", 0)
        }
        11, 20, 23, 24, 33, 38 -> {
            agent.onAdFailedToLoad("No connection", 2, 10f)
        }
        14, 21, 22, 26 -> {
            agent.onAdFailedToLoad("Server error", 2)
        }
        15 -> {
            agent.onAdFailedToLoad("Already playing", 0)
        }
        27, 31, 32 -> {
            agent.onAdFailedToLoad("WebView Error", 0)
        }
        else -> {
            agent.onAdFailedToLoad("Unknown error", 0)
        }
    }
}
