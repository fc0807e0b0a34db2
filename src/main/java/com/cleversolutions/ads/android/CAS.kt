package com.cleversolutions.ads.android

import android.app.Activity
import android.app.Application
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdTypeFlags
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.TargetingOptions
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.impl.AdsSettingsImpl
import com.cleversolutions.internal.impl.ManagerBuilderImpl
import com.cleversolutions.internal.ValidateIntegrationTask

/**
 * Entry point to the ads mediation SDK.
 */
object CAS {

    /**
     * Current version of the SDK.
     */
    @JvmStatic
    val SDKVersion: String
        get() = "3.1.6"

    /**
     * Access to SDK Mediation Manager.
     *
     * Use it like read-only `val manager = CAS.manager`
     */
    @JvmStatic
    var manager: MediationManager? = null
        /**
         * The setter is internal, so code outside this module can only read the manager. It stays
         * null until something inside the module assigns it, so callers must handle null.
         */
        internal set

    /**
     * Access to Global Ads SDK Settings.
     *
     * Use it like read-only `val settings = CAS.settings`
     */
    @JvmStatic
    val settings: AdsSettings = AdsSettingsImpl()

    /**
     * Access to SDK Targeting Options.
     *
     * Use it like read-only `val options = CAS.targetingOptions`
     */
    @JvmStatic
    val targetingOptions: TargetingOptions = TargetingOptions()

    /**
     * Create new MediationManager using simple Builder style.
     */
    @JvmStatic
    fun buildManager(): ManagerBuilder = ManagerBuilderImpl()

    /**
     * Posts an integration check for the given activity.
     */
    @JvmStatic
    fun validateIntegration(activity: Activity) {
        // The check is posted to CASHandler rather than run inline. This returns before validation
        // happens, and the task holds the activity until it runs. Each call posts its own
        // independent check.
        CASHandler.post(ValidateIntegrationTask(activity))
    }

    /**
     * Stores and manages settings and actions for your Ads Mediation.
     */
    interface ManagerBuilder {

        /**
         * Mark a type of ad allowed to be initializing.
         */
        fun withEnabledAdTypes(@AdTypeFlags enabledAdTypes: Int): ManagerBuilder

        /**
         * Mark a type of ad allowed to be initializing.
         */
        fun withAdTypes(vararg adTypes: AdType): ManagerBuilder

        /**
         * Sets the CAS identifier.
         */
        fun withCasId(casId: String): ManagerBuilder

        /**
         * Sets your own managerID.
         */
        fun withManagerId(managerId: String): ManagerBuilder

        /**
         * Set your user identifier for session
         */
        fun withUserID(userId: String): ManagerBuilder

        /**
         * Sets the name and version of the framework in use.
         */
        fun withFramework(name: String, version: String): ManagerBuilder

        /**
         * Mediation Extras provide your app to set custom parameters for those mediation networks that have them.
         */
        fun withMediationExtras(key: String, value: String): ManagerBuilder

        /**
         * Enable or disable test mode for all Mediation Networks.
         */
        fun withTestAdMode(enabled: Boolean): ManagerBuilder

        /**
         * Sets the consent flow used by the manager.
         */
        fun withConsentFlow(consentFlow: ConsentFlow): ManagerBuilder

        /**
         * Sets a listener called when initialization completes.
         */
        fun withCompletionListener(listener: InitializationListener): ManagerBuilder

        /**
         * Initializes the mediation manager
         */
        fun initialize(context: Activity): MediationManager

        /**
         * Initializes the mediation manager
         */
        fun initialize(application: Application): MediationManager

        /**
         * Initializes the mediation manager
         */
        fun initialize(contextService: ContextService): MediationManager
    }
}
