/*
 * Coordinates ad mediation for one manager ID: it holds one controller each for interstitial and
 * rewarded ads, plus a map of banner agents keyed by ad size. Most public calls wrap their work in
 * a ManagerTask and hand it to the worker through CASHandler, and ManagerTask.run dispatches on
 * its Action. Startup follows one path: the constructor posts InitSettings, initSettings picks
 * demo or restored remote data, onSettingsLoaded merges the result, and completeInitialization
 * rebuilds every controller with the final floors. Listeners are then notified through
 * ManagerTask.call on the main thread. The settings object, the initialized flag and the
 * controller references are shared state that this chain replaces along the way.
 */
package com.cleversolutions.internal.impl

import android.app.Activity
import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatusListener
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationInternalEvents
import com.cleversolutions.ads.mediation.MediationUnit
import com.cleversolutions.basement.CASEvent
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.AdRequestData
import com.cleversolutions.internal.RemoteSettingsLoader
import com.cleversolutions.internal.content.BannerContent
import com.cleversolutions.internal.content.FullscreenContent
import com.cleversolutions.internal.mediation.BannerAgent
import com.cleversolutions.internal.mediation.MediationController
import com.cleversolutions.internal.services.AdapterRegistry
import com.cleversolutions.internal.services.CASCore
import com.cleversolutions.internal.services.ReturnToAppTrigger
import com.cleversolutions.internal.services.saveBannerSize
import com.cleversolutions.internal.services.saveUsedFormats
import com.google.gson.Gson
import java.util.concurrent.Callable

/**
 * The constructor registers this instance with CASCore and only posts the settings task, so
 * callers get a usable object whose controllers have empty floor arrays until
 * completeInitialization replaces them.
 */
internal class ManagerImpl(builder: ManagerBuilderImpl) : MediationManager, MediationInternalEvents {

    private val managerId: String
    /**
     * Bitmask of enabled ad types, one bit per AdType through toFlag; applyEnabled treats 1 as
     * banner, 2 as interstitial and 4 as rewarded.
     */
    private var enabledTypes: Int
    /**
     * Filled lazily by loadBanner; completeInitialization swaps in a whole new map instead of
     * editing this one.
     */
    private var bannerUnits = HashMap<AdSize, BannerAgent>()
    /**
     * Reassigned to a copy in completeInitialization, so a reference taken before then still
     * points at the pre-initialization controller.
     */
    internal var interstitialUnit: MediationController
        private set
    internal var rewardedUnit: MediationController
        private set

    /**
     * Starts as a default AdRequestData that the constructor hands to both controllers;
     * initSettings and onSettingsLoaded may later replace or mutate it.
     */
    internal var settings = AdRequestData()
        private set

    /**
     * Each listener gets onCASInitialized, and the main-thread path in call() then clears the
     * whole list.
     */
    internal val initListeners = CASEvent<InitializationListener>()
    var initialized = false
        private set

    private val adLoadEvent = CASEvent<AdLoadCallback>()
    private val statusEvent = CASEvent<AdStatusListener>()

    private var lastPageAdContent: LastPageAdContent? = null

    init {
        enabledTypes = builder.enabledAdTypes
        managerId = builder.casId

        // One empty array is shared by both controllers; they get real floors only when
        // completeInitialization copies them.
        val emptyArray = FloatArray(0)
        interstitialUnit = MediationController(AdType.Interstitial, settings, emptyArray, null)
        rewardedUnit = MediationController(AdType.Rewarded, settings, emptyArray, null)

        builder.initListener?.let {
            initListeners.add(it)
        }
        interstitialUnit.attach(this)
        rewardedUnit.attach(this)

        CASCore.instance.registerManager(this)
        // Posted rather than run inline, so until InitSettings runs, settings stay default and
        // initialized stays false.
        CASHandler.post(ManagerTask(Action.InitSettings, builder))
    }

    /**
     * Returns at once; the load itself happens later in ManagerTask.run on the worker.
     */
    override fun loadInterstitial() {
        CASHandler.runOnWorker(ManagerTask(Action.LoadInterstitial))
    }

    override fun isInterstitialReady(): Boolean {
        // Also needs the shared FullscreenContent interval to have elapsed, so this can be false
        // while a loaded ad is held; the rewarded check has no such condition.
        return FullscreenContent.isIntervalElapsed && interstitialUnit.isReady()
    }

    override fun showInterstitial(activity: Activity, listener: AdCallback?) {
        CASHandler.runOnWorker(ManagerTask(Action.ShowInterstitial, activity, listener))
    }

    override fun loadRewardedAd() {
        CASHandler.runOnWorker(ManagerTask(Action.LoadRewarded))
    }

    override fun isRewardedAdReady(): Boolean {
        return rewardedUnit.isReady()
    }

    override fun showRewardedAd(activity: Activity, listener: AdCallback?) {
        CASHandler.runOnWorker(ManagerTask(Action.ShowRewarded, activity, listener))
    }

    override fun isEnabled(type: AdType): Boolean {
        // The type counts as enabled only when its whole flag is set; with a mask of 5 and a flag
        // of 2, 5 and 2 is 0, so the result is false.
        val bit = type.toFlag()
        return enabledTypes and bit == bit
    }

    override fun setEnabled(type: AdType, enabled: Boolean) {
        if (CASCore.instance.isDebugMode) {
            Log.v("CAS", "Set enabled processing by user of type $type to $enabled")
        }
        // The change is applied on the worker, so isEnabled can still return the old value right
        // after this call.
        CASHandler.runOnWorker(ManagerTask(Action.SetEnabledAdsType, type, enabled))
    }

    override fun enableAppReturnAds(listener: AdCallback) {
        CASHandler.runOnWorker(ManagerTask(Action.EnableAppReturn, listener))
    }

    override fun disableAppReturnAds() {
        CASHandler.runOnWorker(ManagerTask(Action.DisableAppReturn))
    }

    override fun skipNextAppReturnAds() {
        CASHandler.runOnWorker(ManagerTask(Action.SkipNextAppReturn))
    }

    override fun isFullscreenAdVisible(): Boolean {
        return FullscreenContent.isAdVisible
    }

    override fun isDemoAdMode(): Boolean {
        // Only a testMode of exactly true counts as demo mode.
        return CASCore.instance.testMode == true
    }

    override fun getManagerID(): String {
        return managerId
    }

    override fun getOnAdLoadEvent(): CASEvent<AdLoadCallback> {
        return adLoadEvent
    }

    override fun getOnStatusChanged(): CASEvent<AdStatusListener> {
        return statusEvent
    }

    /**
     * Content whose destination URL is empty is logged and stored as null, so it also clears any
     * content set earlier.
     */
    override fun setLastPageAdContent(content: LastPageAdContent?) {
        var value = content
        if (value != null) {
            if (value.getDestinationURL().length == 0) {
                Log.e(
                    "CAS",
                    "Last Page Ad should always have a non-empty destination URL. Please fill ad fields and try again to apply the content."
                )
                value = null
            }
        }
        lastPageAdContent = value
    }

    override fun getLastPageAdContent(): LastPageAdContent? {
        return lastPageAdContent
    }

    override fun setHandler(
        handler: MediationInternalEvents.Handler?,
        type: AdType,
        size: AdSize?
    ) {
        // Only interstitial, rewarded, or a banner size that already has an agent resolve a unit;
        // otherwise nothing happens.
        getUnit(type, size)?.setHandler(handler)
    }

    override fun getInternalRef(type: AdType, multipleLoad: Boolean, size: AdSize?): Any? {
        val units = getData(type, multipleLoad, size) ?: return null
        // Returns a Pair of network infos and units in matching order, or null when no unit
        // resolves.
        return units.map { unit -> unit.getNetworkInfo() } to units
    }

    /**
     * isAuto chooses between the auto and manual agent sets; toList returns a new list, so callers
     * iterate a snapshot.
     */
    override fun getData(type: AdType, isAuto: Boolean, size: AdSize?): List<MediationUnit>? {
        val unit = getUnit(type, size)
        return if (unit != null) {
            if (isAuto) unit.getAutoAgents().getUnits().toList()
            else unit.getManualAgents().getUnits().toList()
        } else null
    }

    fun createConfiguration(errorMessage: String?): InitialConfiguration {
        // Consent counts as required only when consentRequired equals 1.
        return InitialConfiguration(
            errorMessage, this, settings.countryCodeIso3, settings.consentRequired == 1
        )
    }

    @WorkerThread
    fun initSettings(builder: ManagerBuilderImpl) {
        val core = CASCore.instance
        core.configure(builder)

        val context = core.contextService.context.applicationContext
        // The restored data is read in both branches because its isCacheValid later decides
        // whether a network request is needed.
        val remote = AdRequestData.restore(context, this)

        if (core.resolveTestMode(context, builder.isTestAdMode)) {
            if (core.isDebugMode) {
                Log.d("CAS", "Apply DEMO ad data for test")
            }
            val demoSettings = AdRequestData()
            // If the metadata is missing or empty, demoSettings keeps its default network lists;
            // only networks, bidding networks and last page IDs come from the JSON.
            core.getMetadata("testMediationData")?.let {
                if (it.isNotEmpty()) {
                    val jsonData = Gson().fromJson(it, AdRequestData::class.java)
                    demoSettings.networks = jsonData.networks
                    demoSettings.biddingNetworks = jsonData.biddingNetworks
                    demoSettings.lastPageIds = jsonData.lastPageIds
                }
            }
            val size = demoSettings.networks.size
            // The values count down by 1/1000 per entry, so with three networks the array is
            // 0.003, 0.002, 0.001.
            demoSettings.bannerFloors = FloatArray(size) { index ->
                (demoSettings.networks.size - index) / 1000f
            }
            // The three floor arrays end up as the same array instance, so changing one changes all
            // three.
            demoSettings.interstitialFloors = demoSettings.bannerFloors
            demoSettings.rewardedFloors = demoSettings.bannerFloors
            settings = demoSettings
            // isCacheValid still follows the restored remote data, so the cache check below behaves
            // as it does outside demo mode.
            demoSettings.isCacheValid = remote.isCacheValid
            // Demo last-page content is filled in only when the app has not set its own.
            if (lastPageAdContent == null) {
                setLastPageAdContent(
                    LastPageAdContent(
                        "Clever Ads Solutions",
                        "Nice job! You're displaying test ad from CAS.",
                        "https://demo.example",
                        "https://demo.example/background.jpg",
                        "https://demo.example/logo.png"
                    )
                )
            }
            // An ID without a dot finishes initialization right away with null data, skipping both
            // the cache and the network; otherwise the demo settings stay in place and the cache
            // check below runs.
            if (!managerId.contains('.')) {
                onSettingsLoaded(null)
                return
            }
        } else {
            settings = remote
        }
        // With a valid cache the restored object is passed on; outside demo mode it is already the
        // current settings, and in demo mode only selected fields are copied from it.
        if (remote.isCacheValid) {
            if (core.isDebugMode) {
                Log.d("CAS", "Remote Settings loaded from cache")
            }
            onSettingsLoaded(remote)
        } else {
            if (core.isDebugMode) {
                Log.d("CAS", "Require update Remote Settings")
            }
            // The loader gets this manager, the enabled-type mask and the framework name and
            // version, and run() executes it synchronously on this worker thread.
            val request = RemoteSettingsLoader(
                context, this, enabledTypes, builder.frameworkName,
                builder.frameworkVersion
            )
            request.run()
        }
    }

    /**
     * Reuses the agent for the container's size, or creates, persists and registers a new one
     * before queuing the container.
     */
    @WorkerThread
    fun loadBanner(container: AdContainer, shownContent: BannerContent?) {
        val size = container.getSize()
        val unit = bannerUnits[size]
        if (unit != null) {
            unit.enqueueContainer(container, shownContent)
        } else {
            // Agents created before initialization get an empty array; completeInitialization
            // later copies every pooled agent with settings.bannerFloors.
            val floors = if (initialized) settings.bannerFloors else FloatArray(0)
            val newUnit = BannerAgent(
                AdType.Banner, settings, floors, size
            )
            newUnit.attach(this)
            // The size is saved each time a new agent is created for it.
            CASCore.instance.sharedPreferences.saveBannerSize(size)
            bannerUnits[size] = newUnit
            newUnit.enqueueContainer(container, shownContent)
        }
    }

    fun getUnit(type: AdType, size: AdSize?): MediationController? {
        return when (type) {
            AdType.Interstitial -> interstitialUnit
            AdType.Rewarded -> rewardedUnit
            // A null or unseen size returns null here.
            AdType.Banner -> bannerUnits[size]
            else -> null
        }
    }

    @WorkerThread
    fun completeInitialization() {
        // When runOrQueue returns true, CASCore has taken the task and this call stops; the task's
        // CurrentCompleteInitialization action later calls this method again.
        if (CASCore.instance.runOrQueue(
                ManagerTask(
                    Action.CurrentCompleteInitialization
                )
            )
        ) return
        if (isDemoAdMode()) {
            // toString(2) prints the mask in binary, so a mask of 7 logs as 111.
            Log.e(
                "CAS", ("Initialization complete in TEST AD MODE by CAS version: "
                        + CAS.SDKVersion + " for enabled placements: "
                        + enabledTypes.toString(2)
                        + "\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\nMake sure you replace these test ad mode to FALSE before publishing your app.\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"
                        )
            )
        } else
            Log.d(
                "CAS", ("Initialization complete with id: " + managerId
                        + " by CAS version: " + CAS.SDKVersion
                        + " for enabled placements: " + enabledTypes.toString(2) + " in "
                        + settings.countryCodeIso3)
            )

        // The adapter registry gets the final settings before any controller is rebuilt with them.
        AdapterRegistry.instance.apply(settings)

        // Set before the pools are rebuilt, so banner agents created from now on take
        // settings.bannerFloors directly.
        initialized = true
        // Sized for the current pool; each entry keeps its size key but gets an agent copied with
        // the current settings and banner floors.
        val nextPool = HashMap<AdSize, BannerAgent>(bannerUnits.size)
        for (unit in bannerUnits) {
            nextPool[unit.key] = unit.value.copyWith(settings, settings.bannerFloors)
        }
        bannerUnits = nextPool

        // Each fullscreen controller is copied with its own floor array from the final settings.
        interstitialUnit = interstitialUnit.copy(settings, settings.interstitialFloors)
        rewardedUnit = rewardedUnit.copy(settings, settings.rewardedFloors)

        // Notify initialization complete on main thread
        if (initListeners.getRoot() != null) {
            // The main-thread notification is scheduled only when at least one listener is
            // registered; it goes through ManagerTask.call.
            CASHandler.awaitMain(
                0, ManagerTask(Action.CurrentCompleteMainInitialization)
            )
        }
    }

    @WorkerThread
    fun onSettingsLoaded(data: AdRequestData?) {
        // Null data, from a demo ID without a dot, skips the merge and goes straight to applying
        // settings and completing.
        if (data != null) {
            if (CASCore.instance.isDebugMode) {
                Log.d("CAS", "Update Remote settings success")
            }
            if (isDemoAdMode()) {
                // Demo mode keeps the test networks and takes only the remaining remote values
                val current = settings
                // current is the same object as settings, so these assignments update it in place
                // while the demo networks and floors stay.
                current.ip = data.ip
                current.privacyFlags = data.privacyFlags
                current.analyticsFlags = data.analyticsFlags
                current.analyticsSamplePercent = data.analyticsSamplePercent
                current.countryCodeIso3 = data.countryCodeIso3
                current.bannerRefreshInterval = data.bannerRefreshInterval
                current.interstitialInterval = data.interstitialInterval
                current.privacyPolicy = data.privacyPolicy
                current.sessionLimit = data.sessionLimit
            } else {
                // Outside demo mode the remote data replaces the whole settings object.
                settings = data
            }
        }
        // Core settings are applied before completeInitialization rebuilds the controllers.
        CASCore.instance.applyManagerSettings(this)
        completeInitialization()
    }

    private fun applyEnabled(type: AdType, enabled: Boolean) {
        val bit = type.toFlag()
        if (enabled) {
            enabledTypes = enabledTypes or bit
            // Only enabling saves the mask to shared preferences; disabling changes it in memory
            // only.
            CASCore.instance.sharedPreferences.saveUsedFormats(
                enabledTypes
            )
            // Other flags update the mask without notifying any unit.
            when (bit) {
                1 -> bannerUnits.forEach { (_, unit) ->
                    unit.onEnabled()
                }
                2 -> interstitialUnit.onEnabled()
                4 -> rewardedUnit.onEnabled()
            }
        } else {
            // inv clears just this bit; with a mask of 7 and a flag of 2, 7 and inv(2) gives 5.
            enabledTypes = enabledTypes and bit.inv()
        }
    }

    /**
     * Serves as a Runnable for worker posts and as a Callable for the main-thread initialization
     * notice; payload and extra are cast per action, where as throws on a wrong type and as?
     * yields null.
     */
    inner class ManagerTask(
        private val action: Action,
        private val payload: Any? = null,
        private val extra: Any? = null
    ) : Runnable, Callable<Unit> {
        override fun run() {
            when (action) {
                Action.InitSettings -> initSettings(payload as ManagerBuilderImpl)
                // Notifies listeners with a No connection message but leaves them registered,
                // unlike the path in call().
                Action.CurrentNoConnection -> {
                    val data = createConfiguration("No connection")
                    var node = initListeners.getRoot()
                    while (node != null) {
                        // The next node is read before the callback, and each exception is caught
                        // and logged, so one listener cannot stop the rest.
                        val next = node.getNext()
                        try {
                            node.getValue().onCASInitialized(data)
                        } catch (e: Throwable) {
                            Log.e("CAS", "From event", e)
                        }
                        node = next
                    }
                }
                Action.CurrentCompleteInitialization -> completeInitialization()
                Action.SetEnabledAdsType -> applyEnabled(payload as AdType, extra as Boolean)
                Action.LoadInterstitial -> {
                    // prepareLoad runs before loadNext on each explicit load request.
                    interstitialUnit.prepareLoad()
                    interstitialUnit.loadNext()
                }
                Action.ShowInterstitial -> {
                    val content = FullscreenContent(
                        interstitialUnit,
                        extra as? AdCallback
                    )
                    // When the interval has not elapsed, error code 2001 goes to the callback and
                    // nothing is shown.
                    if (!FullscreenContent.isIntervalElapsed) {
                        content.reportError(2001)
                    } else {
                        content.show(payload as? Activity)
                    }
                }
                Action.LoadRewarded -> {
                    rewardedUnit.prepareLoad()
                    rewardedUnit.loadNext()
                }
                // Rewarded ads are shown without the interval check used for interstitials.
                Action.ShowRewarded -> FullscreenContent(
                    rewardedUnit, extra as? AdCallback
                ).show(payload as? Activity)
                // The agent is found by its old size in payload and reloaded for extra; the map
                // key stays the old size, and a missing agent means nothing happens.
                Action.SetBannerSize -> bannerUnits[payload as AdSize]?.reloadForSize(extra as AdSize)
                Action.LoadBannerView -> loadBanner(
                    payload as AdContainer, extra as? BannerContent
                )
                // Replaces any existing trigger, even one owned by another manager.
                Action.EnableAppReturn -> CASCore.instance.returnToAppTrigger = (
                    ReturnToAppTrigger(this@ManagerImpl, payload as AdCallback)
                )
                Action.DisableAppReturn -> {
                    // Clears the trigger only when there is none or it belongs to this manager, so
                    // one manager never removes another's trigger.
                    CASCore.instance.returnToAppTrigger?.manager.let {
                        if (it == null || it == this@ManagerImpl) {
                            CASCore.instance.returnToAppTrigger = null
                        }
                    }
                }
                // Does nothing when no trigger is set.
                Action.SkipNextAppReturn -> CASCore.instance.returnToAppTrigger
                    ?.skipNextReturnAd()
                else -> Unit
            }
        }

        override fun call() {
            // Only CurrentCompleteMainInitialization does anything here; every other action
            // returns without effect.
            if (action == Action.CurrentCompleteMainInitialization) {
                val data = createConfiguration(null)
                var node = initListeners.getRoot()
                while (node != null) {
                    val next = node.getNext()
                    try {
                        node.getValue().onCASInitialized(data)
                    } catch (e: Throwable) {
                        Log.e("CAS", "From event", e)
                    }
                    node = next
                }
                // Clearing after the walk means each listener is notified once by this path.
                initListeners.clear()
            }
        }
    }

    /**
     * The Current-prefixed actions are internal initialization steps; the rest map to public
     * manager calls.
     */
    enum class Action {
        InitSettings,
        SetEnabledAdsType,

        LoadInterstitial,
        ShowInterstitial,
        LoadRewarded,
        ShowRewarded,

        EnableAppReturn,
        DisableAppReturn,
        SkipNextAppReturn,

        SetBannerSize,
        LoadBannerView,

        CurrentNoConnection,
        CurrentCompleteInitialization,
        CurrentCompleteMainInitialization
    }
}
