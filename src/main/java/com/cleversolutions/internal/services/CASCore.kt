/*
 * Holds the shared state for the ad SDK in one process-wide object. configure() takes a
 * ManagerBuilderImpl, copies its user id and extras, switches the context service, loads the
 * stored impression counters from prefs and then starts the network state manager, the adapter
 * registry and the consent flow. runOrQueue() sends each action to a pending queue while
 * isProcessing is true, and flushPending() runs that queue once it is false. setContextService()
 * keeps activityCallbacks registered on the application and swaps which ActivityListener receives
 * its events. recordImpression() increments the counters in memory and writes them back to the
 * same prefs keys that configure() reads.
 */
package com.cleversolutions.internal.services

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.ErrorLogger
import com.cleversolutions.ads.bidding.LogMessages
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.basement.CASEvent
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.flush
import com.cleversolutions.internal.consent.ConsentDialog
import com.cleversolutions.internal.content.FullscreenContent
import com.cleversolutions.internal.impl.AdsSettingsImpl
import com.cleversolutions.internal.impl.ManagerBuilderImpl
import com.cleversolutions.internal.impl.ManagerImpl
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.roundToLong
import okhttp3.OkHttpClient

internal object CASCore {

    /**
     * The object itself, as its callers reach it.
     */
    val instance: CASCore
        get() = this

    val activityCallbacks = ActivityTracker()
    val consentManager = ConsentDialog()
    val analyticsLogger = AnalyticsLogger()
    val privacySettings = PrivacySettings()
    val deviceInfo = DeviceInfo()
    /**
     * English symbols make the decimal separator a period on every device locale; "#.#" drops
     * trailing zeros, so 2.0 prints as "2" and 1.25 as "1.25", up to six fraction digits.
     */
    val decimalFormat = DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).also {
        it.maximumFractionDigits = 6
    }
    val httpClient = OkHttpClient()

    var returnToAppTrigger: ReturnToAppTrigger? = null

    /**
     * Total impression count, stored in the CAS prefs.
     */
    var impressionDepth = 0
        private set

    /**
     * Total impression revenue, stored in the CAS prefs.
     *
     * Value in micros to prevent floating-point errors.
     */
    var impressionRevenue = 0L
        private set

    var sessionLimit: Int = 0
        private set
    var appId: String = ""
        private set

    var testMode: Boolean? = null
        private set
    var isDebugMode: Boolean = false
        private set
    var isTestDevice: Boolean = false
        private set
    var isInitialized = false
        private set

    val sharedPreferences: SharedPreferences
        get() = contextService.context.getPrefs()

    /**
     * While this is true, runOrQueue puts actions in pendingActions and flushPending does not run
     * them.
     */
    val isProcessing: Boolean
        get() = activityCallbacks.wasPaused || consentManager.getConsentRequired()

    var contextService: ContextService = ActivityContext(null, null)
        private set
    var networkStateManager: NetworkStateManager = NoOpNetworkStateManager(null)
        private set

    private val pendingActions = CASEvent<Runnable>()
    private val managers = ConcurrentHashMap<String, WeakReference<ManagerImpl>>()

    /**
     * Built from the application context on first access and cached after that, so a context
     * service with a context must be in place before the first use.
     */
    val picasso: Picasso
        get() = picassoCache
            ?: Picasso.Builder(contextService.context.applicationContext)
                .build()
                .also { picassoCache = it }

    @SuppressLint("StaticFieldLeak")
    private var picassoCache: Picasso? = null

    private val metadata = ConcurrentHashMap<String, String>()

    @WorkerThread
    internal fun flushPending() {
        if (!isProcessing)
            pendingActions.flush()
    }

    internal fun markInitialized() {
        isInitialized = true
    }

    /**
     * Does nothing once the current service holds a context. A non-Activity context is wrapped
     * with no activity, and with a null application if applicationContext is not an Application.
     */
    internal fun attachContext(context: Context) {
        if (contextService.contextOrNull != null) return
        setContextService(if (context is Activity) {
            ActivityContext(context.application, context)
        } else {
            ActivityContext(context.applicationContext as? Application, null)
        })
    }

    @WorkerThread
    internal fun applyManagerSettings(manager: ManagerImpl) {
        val data = manager.settings
        // Only a positive limit replaces the current one; zero or negative values keep the
        // previous limit.
        data.sessionLimit.takeIf { it > 0 }?.let {
            sessionLimit = it
        }
        val context = contextService.context
        deviceInfo.applyRemoteData(context, data, manager.managerID)
        (CAS.settings as AdsSettingsImpl).applyRemoteSettings(context, data)
        analyticsLogger.updateSettings(data)
        privacySettings.applyServerData(data)
        consentManager.start()
    }

    /**
     * On the first real service, the tracker is registered with its application. After that, the
     * old service is taken out of the listeners and the new one is added, so one ActivityListener
     * service receives the events at a time.
     */
    internal fun setContextService(service: ContextService) {
        if (service == contextService) return
        if (contextService.contextOrNull == null) {
            service.application.registerActivityLifecycleCallbacks(activityCallbacks)
        } else (contextService as? ActivityListener)?.let {
            activityCallbacks.listeners.remove(it)
        }
        contextService = service
        (service as? ActivityListener)?.let {
            activityCallbacks.listeners.add(it)
        }
    }

    fun getMetadata(key: String): String? {
        // Any failure in the lookup is logged and reported as null.
        return try { metadata[key] } catch (error: Throwable) {
            ErrorLogger.log(error, LogMessages.create("Get CAS Metadata", ": "), "CAS", error)
            null
        }
    }

    internal fun configure(builder: ManagerBuilderImpl) {
        // An empty userId keeps the previous appId.
        builder.userId.takeIf { it.isNotEmpty() }?.let {
            appId = it
        }
        if (builder.mediationExtras.isNotEmpty()) {
            for ((key, value) in builder.mediationExtras) {
                metadata[key] = value
            }
        }
        // This must run before contextService.context is read below, so the prefs and network
        // manager use the builder's context.
        builder.contextService?.let { setContextService(it) }

        val context = contextService.context
        // Init CAS Prefs
        try {
            val prefs = context.getPrefs()
            val editor = prefs.edit()

            // Missing keys fall back to the in-memory counts, so a first run keeps 0 and 0L.
            impressionDepth = prefs.getInt("prefs_impression_depth", impressionDepth)
            impressionRevenue = prefs.getLong("prefs_impression_revenue", impressionRevenue)

            privacySettings.syncPrefs(prefs, editor)

            editor.apply()
        } catch (error: Throwable) {
            ErrorLogger.log(error, LogMessages.create("Edit CAS Prefs failed", ": "), "CAS", error)
        }

        // Init NetworkStateManager when it has no receiver yet
        if (networkStateManager.getReceiver() == null) {
            try {
                networkStateManager = NetworkStateManagerImpl(context, CASHandler.getHandler())
            } catch (error: Throwable) {
                ErrorLogger.log(error, LogMessages.create("NetworkStateManager", ": "), "CAS", error)
            }
        }

        AdapterRegistry.initialize()
        consentManager.applyConsentFlow(builder)
    }

    /**
     * The first call fixes testMode, and later calls return it whatever their arguments. For
     * example, with isTestModeEnabled false and an Android ID that matches a listed test device,
     * the result is true and isTestDevice is set. With no Android ID, or no match, the result is
     * false and testMode stays false.
     */
    internal fun resolveTestMode(context: Context, isTestModeEnabled: Boolean): Boolean {
        testMode?.let { return it }
        testMode = isTestModeEnabled
        if (isTestModeEnabled) return true
        // Test ads mode must be activated if Android device ID is provided by Settings
        val androidId = deviceInfo.loadAndroidId(context) ?: return false
        for (testDeviceId in CAS.settings.testDeviceIDs) {
            if (androidId == testDeviceId) {
                Log.w("CAS", "Test ads mode is activated because your device is listed for testing.")
                testMode = true
                isTestDevice = true
                break
            }
        }
        if (testMode == false) {
            Log.i("CAS", deviceInfo.getTestDeviceHint())
            return false
        }
        return true
    }

    /**
     * Change logging mode of SDK
     */
    @AnyThread
    fun setDebugMode(debug: Boolean) {
        // Setting the same value again does nothing; otherwise adapters are notified through a
        // post to CASHandler, not in the caller's thread.
        if (isDebugMode == debug) return
        Log.w("CAS", "Debug mode changed to $debug")
        isDebugMode = debug
        CASHandler.post { notifyDebugChanged() }
    }

    private fun notifyDebugChanged() = AdapterRegistry.onDebugModeChanged()

    @WorkerThread
    fun runOrQueue(@WorkerThread action: Runnable): Boolean {
        when {
            // Returns false only when the network manager is waiting and there is no current
            // fullscreen ad to hold the action; every other route accepts it.
            isProcessing -> pendingActions.add(action)
            networkStateManager.isWaiting() -> {
                (FullscreenContent.currentAd?.pendingActions ?: return false).add(action)
            }
            else -> networkStateManager.enqueue(action)
        }
        return true
    }

    fun registerManager(manager: ManagerImpl) {
        CAS.manager = manager
        // The map holds weak references, so getManager returns null once a manager has been
        // collected; CAS.manager always points to the manager registered most recently.
        managers[manager.managerID] = WeakReference(manager)
    }

    fun getManager(managerID: String): ManagerImpl? = managers[managerID]?.get()

    internal fun recordImpression(context: Context, revenue: Double) {
        // A prefs failure is logged and not rethrown; the counters may already have changed in
        // memory when it happens.
        try {
            val editor = context.getPrefs().edit()

            // Count the impression
            editor.putInt("prefs_impression_depth", ++impressionDepth)

            // Zero or negative revenue still counts the impression. For example, 0.0025 becomes
            // 2500.0 before it is rounded.
            if (revenue > 0.0) { // Revenue is accumulated in micros
                impressionRevenue += (revenue * 1_000_000.0).roundToLong()
                editor.putLong("prefs_impression_revenue", impressionRevenue)
            }

            // apply() writes asynchronously, so the stored values can lag behind the in-memory
            // counters for a short time.
            editor.apply()
        } catch (error: Throwable) {
            ErrorLogger.log(error, LogMessages.create("Edit CAS Prefs failed", ": "), "CAS", error)
        }
    }

}
