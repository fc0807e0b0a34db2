package com.cleversolutions.internal.services

import android.content.Context
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.basement.CASUtilities
import com.cleversolutions.internal.AdRequestData
import com.cleversolutions.internal.mediation.NetworkName

/**
 * The adapters in the build, by network name.
 */
internal object AdapterRegistry {
    val instance get() = this

    /**
     * The adapters in the build, found once on first use.
     */
    val adapters: Map<String, MediationAdapter> by lazy {
        val found = HashMap<String, MediationAdapter>()
        for (net in NetworkName.all) {
            val type = CASUtilities.findClass("com.cleversolutions.adapters.${net}Adapter") ?: continue
            try {
                found[net] = type.getDeclaredConstructor().newInstance() as MediationAdapter
            } catch (e: Throwable) {
                android.util.Log.e("CAS", "Create adapter $net failed", e)
            }
        }
        found
    }

    /**
     * Finds the adapters in the build, once.
     */
    fun initialize() {
        adapters
    }

    /**
     * In a process other than the main one only the adapters are made ready; nothing is loaded.
     */
    fun attach(context: Context) {
        initialize()
    }

    /**
     * Gives each adapter the first entry of the settings for its network.
     */
    fun apply(settings: AdRequestData) {
        for (info in settings.networks + settings.biddingNetworks) adapters[info.net]?.applySettings(info)
    }

    fun setMutedAdSounds(muted: Boolean) {
        for (adapter in adapters.values) adapter.onMuteAdSoundsChanged(muted)
    }

    fun onDebugModeChanged() {
        for (adapter in adapters.values) adapter.onDebugModeChanged(CASCore.isDebugMode)
    }
}
