/*
 * Collects manager configuration through chained with* calls and turns it into a MediationManager
 * on initialize. Every initialize overload ends in the ContextService variant. That variant
 * returns a PlaceholderManager outside the main process or when the CAS ID is empty outside test
 * mode, returns the already registered manager for the same ID, or otherwise builds a ManagerImpl
 * from this builder. Public getters with private setters expose the collected values to whatever
 * receives the builder, so configuration must be finished before initialize is called.
 */
package com.cleversolutions.internal.impl

import android.app.Activity
import android.app.Application
import android.util.Log
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MessageBuilder
import com.cleversolutions.basement.CASUtilities
import com.cleversolutions.internal.PlaceholderManager
import com.cleversolutions.internal.services.ActivityContext
import com.cleversolutions.internal.services.AdapterRegistry
import com.cleversolutions.internal.services.CASCore

internal class ManagerBuilderImpl : CAS.ManagerBuilder {
    var consentFlow: ConsentFlow? = null
        private set
    var initListener: InitializationListener? = null
        private set
    var casId = ""
        private set
    /**
     * Bit flags of enabled ad types. withEnabledAdTypes replaces them wholesale, and withAdTypes
     * rebuilds them from zero.
     */
    var enabledAdTypes = 7
        private set
    var isTestAdMode = false
        private set
    var frameworkName: String? = null
        private set
    var frameworkVersion: String? = null
        private set
    /**
     * Repeated keys in withMediationExtras overwrite earlier values.
     */
    var mediationExtras = HashMap<String, String>()
        private set
    var userId = ""
        private set
    var contextService: ContextService? = null
        private set

    override fun initialize(application: Application): MediationManager {
        // Reuses a ContextService stored by an earlier initialize, or else wraps the application
        // with no activity.
        return contextService.let {
            if (it == null) {
                initialize(ActivityContext(application, null))
            } else {
                initialize(it)
            }
        }
    }

    override fun withAdTypes(vararg adTypes: AdType): CAS.ManagerBuilder {
        // Starts from zero so only the listed types stay enabled; calling it with no arguments
        // disables every type.
        enabledAdTypes = 0
        for (adType in adTypes) {
            enabledAdTypes = enabledAdTypes or adType.toFlag()
        }
        return this
    }

    override fun withCasId(casId: String): CAS.ManagerBuilder {
        this.casId = casId
        return this
    }

    override fun withCompletionListener(listener: InitializationListener): CAS.ManagerBuilder {
        initListener = listener
        return this
    }

    override fun withConsentFlow(flow: ConsentFlow): CAS.ManagerBuilder {
        consentFlow = flow
        return this
    }

    override fun withEnabledAdTypes(flags: Int): CAS.ManagerBuilder {
        enabledAdTypes = flags
        return this
    }

    override fun withFramework(name: String, version: String): CAS.ManagerBuilder {
        frameworkName = name
        frameworkVersion = version
        return this
    }

    override fun withManagerId(managerId: String): CAS.ManagerBuilder {
        // Writes the same field as withCasId, so whichever is called last wins.
        casId = managerId
        return this
    }

    override fun withMediationExtras(key: String, value: String): CAS.ManagerBuilder {
        mediationExtras[key] = value
        return this
    }

    override fun withTestAdMode(testAdMode: Boolean): CAS.ManagerBuilder {
        isTestAdMode = testAdMode
        return this
    }

    override fun withUserID(userID: String): CAS.ManagerBuilder {
        userId = userID
        return this
    }

    override fun initialize(activity: Activity): MediationManager {
        return initialize(ActivityContext(activity.application, activity))
    }

    override fun initialize(contextService: ContextService): MediationManager {
        val context = contextService.application
        if (!CASUtilities.isMainProcess(context)) {
            // Other processes only attach the adapter registry and never configure CASCore.
            AdapterRegistry.instance.attach(context)
            // Outside the main process only a placeholder manager is returned.
            return PlaceholderManager(casId)
        }
        // Stored so a later initialize(Application) reuses this service.
        this.contextService = contextService
        CASCore.instance.apply {
            setContextService(contextService)
            // For an empty ID, test mode substitutes "demo". Otherwise the call throws when there
            // is no listener, or hands the listener a configuration with the error message and an
            // "Invalid" placeholder manager.
            if (casId.isEmpty()) {
                if (isTestAdMode) {
                    casId = "demo"
                } else {
                    if (initListener == null) {
                        throw RuntimeException("The CAS ID cannot be empty together. You can use BuildConfig.APPLICATION_ID to set CAS ID for your application.")
                    }
                    return PlaceholderManager("Invalid").also {
                        initListener?.onCASInitialized(
                            InitialConfiguration(
                                "The CAS ID cannot be empty together. You can use BuildConfig.APPLICATION_ID to set CAS ID for your application.",
                                it, null, false
                            )
                        )
                    }
                }
            }
            // Managers are looked up by ID, so building again with the same ID returns the
            // existing instance and ignores this builder's other settings.
            val existManager = getManager(casId)
            if (existManager == null) {
                return ManagerImpl(this@ManagerBuilderImpl)
            }
            if (isDebugMode) {
                Log.d(
                    "CAS",
                    MessageBuilder.create("MediationManager with ID ").append(casId)
                        .append(" already initialized").toString()
                )
            }
            initListener?.let {
                // The listener is called now if the existing manager has finished initializing;
                // otherwise it is queued on that manager's initListeners.
                if (existManager.initialized) {
                    it.onCASInitialized(existManager.createConfiguration(null))
                } else {
                    existManager.initListeners.add(it)
                }
            }
            return existManager
        }
    }
}
