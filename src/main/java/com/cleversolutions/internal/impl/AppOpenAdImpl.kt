/*
 * Loads and shows an app-open ad through the adapter registered under AdMob, resolving the ad unit
 * ID from the manager or from stored request data. The first loadAd only records the context, flag
 * and callback, then posts this Runnable. run attaches the context and starts adapter
 * initialization, whose result arrives in onMediationInitialized. That callback creates the
 * AppOpenAdAdapter and loads it on the main thread, after which later loadAd calls go straight to
 * the adapter. show records an impression and delegates when an ad is available, and otherwise
 * reports not-ready through contentCallback.
 */
package com.cleversolutions.internal.impl

import android.app.Activity
import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.CASAppOpen
import com.cleversolutions.ads.LoadAdCallback
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.mediation.AppOpenAdAdapter
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationInitListener
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.AdRequestData
import com.cleversolutions.internal.PlaceholderManager
import com.cleversolutions.internal.services.AdapterRegistry
import com.cleversolutions.internal.services.CASCore
import com.cleversolutions.internal.services.saveUsedFormats

internal class AppOpenAdImpl(override val managerId: String) : CASAppOpen(), MediationInitListener,
    Runnable {
    /**
     * Set by the first loadAd and never reset, so the post-and-initialize path runs at most once
     * per instance.
     */
    private var loadRequested = false

    override val isAdAvailable: Boolean
        get() = adapter?.isAdAvailable() == true

    override var immersiveMode = false
    override var contentCallback: AdCallback? = null

    // Temp values for loadAd
    private var context: Context? = null
    /**
     * Kept only until the first adapter load or error; clearing it ensures the callback gets a
     * single outcome.
     */
    private var loadCallback: LoadAdCallback? = null
    /**
     * The isTaggedForChildDirectedTreatment value from the first loadAd, replayed to the adapter
     * after initialization.
     */
    private var loadFlag = false
    /**
     * Null until onMediationInitialized produces an adapter.
     */
    private var adapter: AppOpenAdAdapter? = null
    private var manager: MediationManager? = null

    /**
     * Keeping the manager lets its demo mode and settings supply the ad unit ID.
     */
    constructor(manager: MediationManager) : this(manager.managerID) {
        this.manager = manager
    }

    private fun reportLoadError(e: AdError) {
        loadCallback?.let {
            // Cleared before posting, so a second error report finds null and does nothing.
            loadCallback = null
            CASHandler.main { it.onAdFailedToLoad(e) }
        }
    }

    override fun loadAd(context: Context, isTaggedForChildDirectedTreatment: Boolean, callback: LoadAdCallback?) {
        this.context = context
        if (loadRequested) {
            // After the first request, a null adapter (still initializing or failed) fails this
            // new callback with code 3.
            if (adapter == null) {
                callback?.let { CASHandler.main { it.onAdFailedToLoad(AdError(3)) } }
            } else {
                adapter?.loadAd(context, isTaggedForChildDirectedTreatment, callback)
            }
        } else {
            loadRequested = true // Make loading request
            loadFlag = isTaggedForChildDirectedTreatment
            callback?.let { loadCallback = it }
            // Initialization is deferred to run() through CASHandler.post rather than done inline.
            CASHandler.post(this)
        }
    }

    override fun show(activity: Activity) {
        adapter.let {
            if (it?.isAdAvailable() == true) {
                // The impression is recorded before the adapter is asked to show.
                CASCore.instance.recordImpression(activity, 0.0)
                it.show(activity, contentCallback, immersiveMode)
                return
            }
        }
        contentCallback?.onShowFailed(AdError(AdError.CODE_NOT_READY).message)
    }

    override fun onMediationInitialized(wrapper: MediationAdapter) {
        // Falls back to the core context when loadAd supplied none.
        val ctx = this.context ?: CASCore.instance.contextService.context
        this.context = null // Release callback context
        val mm = manager
        // Without a manager or in demo mode, the ID "demo" or demo mode uses a fixed literal unit,
        // otherwise the unit stored for managerId. A live manager uses its ManagerImpl settings.
        val adUnitId = if (mm == null || mm.isDemoAdMode) {
            if (managerId == "demo" || mm?.isDemoAdMode == true) {
                "ca-app-pub-3940256099942544/3419835294"
            } else {
                AdRequestData.restore(ctx, PlaceholderManager(managerId)).adUnitId
            }
        } else {
            (mm as ManagerImpl).settings.adUnitId
        }
        // A null or empty ID fails the pending load with code 6 before any adapter is created.
        if (adUnitId.isNullOrEmpty()) {
            reportLoadError(AdError(6))
            return
        }
        if (wrapper.isInitialized) {
            if (CASCore.instance.isDebugMode) Log.d("CAS", "AppOpenAd Adapter initialized")
            val appOpenAdapter = wrapper.initAppOpenAd(adUnitId, this)
            if (appOpenAdapter == null) {
                Log.w("CAS", "AppOpenAd Adapter not supported required format")
                reportLoadError(AdError(0))
            } else {
                adapter = appOpenAdapter
                // Runs on the main thread. loadCallback goes to the adapter and is then cleared,
                // so reportLoadError can no longer fire for it.
                CASHandler.main {
                    if (CASCore.instance.isDebugMode) Log.d("CAS", "AppOpenAd Begin load adapter ad")
                    appOpenAdapter.loadAd(
                        ctx,
                        loadFlag,
                        loadCallback
                    )
                    loadCallback = null
                }
            }
        } else {
            Log.w("CAS", "AppOpenAd Adapter initialization failed")
            reportLoadError(AdError(0))
        }
    }

    override fun run() {
        context?.let {
            CASCore.instance.attachContext(it)
        }
        CASCore.instance.sharedPreferences.saveUsedFormats(64)
        // Only the registry entry keyed AdMob serves app-open ads; if it is absent, the load fails
        // with code 3.
        val appOpenInit = AdapterRegistry.instance.adapters["AdMob"]
        if (appOpenInit == null) {
            Log.w("CAS", "AppOpenAd Adapter not found in build")
            reportLoadError(AdError(3))
        } else {
            // The outcome comes back through onMediationInitialized on this instance.
            appOpenInit.initialize(this)
        }
    }
}
