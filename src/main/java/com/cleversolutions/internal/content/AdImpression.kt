package com.cleversolutions.internal.content

import android.content.Context
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.bidding.ErrorLogger
import com.cleversolutions.ads.bidding.MessageConcat
import com.cleversolutions.internal.services.CASCore

internal class AdImpression(ad: AdStatusHandler, revenue: Double, override val priceAccuracy: Int) :
    AdStatusHandler {

    override val adType: AdType = ad.adType
    override val network: String = ad.network
    override val versionInfo: String? = ad.versionInfo
    override val identifier: String = ad.identifier
    override val impressionDepth: Int = ad.impressionDepth
    override val lifetimeRevenue: Double = ad.lifetimeRevenue

    /**
     * Accuracy 2 gives a price of zero. Otherwise revenue is scaled by the sample rate and rounded
     * to 6 decimals, so 0.0012345678 at rate 1 gives 0.001235.
     */
    val price: Double = if (priceAccuracy == 2) 0.0 else
        Math.rint(CASCore.instance.configStore
            .sampleRate * revenue * 1e6) / 1e6
    /**
     * Revenue is per impression, so CPM is 1000 times it.
     */
    override val cpm: Double = revenue * 1000.0
    /**
     * A throwing network getter is logged and yields null instead of failing the impression.
     */
    override val creativeIdentifier: String? = try {
        ad.creativeIdentifier
    } catch (ex: Throwable) {
        ErrorLogger.log(ex, MessageConcat.join("[${ad.network}] Get creative ID failed", ": "), "CAS", ex)
        null
    }

    override val isAdCached: Boolean = true
    override val status: String = ""
    override val error: String = ""

    override fun toggleIgnoreMode() = Unit

    fun reportRevenue(context: Context?) {
        val core = CASCore.instance
        // A null testMode still records. Empty and LastPage networks never record.
        if (core.testMode != true && network.isNotEmpty() && network != "LastPage") {
            context?.also { core.recordImpression(it, price) }
            core.configStore.logImpression(this)
        }
    }
}
