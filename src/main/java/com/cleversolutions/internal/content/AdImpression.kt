/*
 * Captures an ad's status values once, at construction, as an immutable AdStatusHandler. Later
 * changes to the source ad do not alter what is reported. It derives a sampled, rounded price and
 * a CPM from the revenue passed in. reportRevenue then feeds the impression to the core and the
 * analytics logger.
 */
package com.cleversolutions.internal.content

import android.content.Context
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.bidding.ErrorLogger
import com.cleversolutions.ads.bidding.LogMessages
import com.cleversolutions.internal.services.CASCore

internal class AdImpression(ad: AdStatusHandler, revenue: Double, private val accuracy: Int) :
    AdStatusHandler {

    private val type: AdType = ad.adType
    private val net: String = ad.network
    private val version: String? = ad.versionInfo
    private val id: String = ad.identifier
    private val depth: Int = ad.impressionDepth
    private val lifetime: Double = ad.lifetimeRevenue

    /**
     * Accuracy 2 forces a price of 0. Otherwise the price is revenue times the sample rate,
     * rounded to six decimals. For example, revenue 0.0012345678 at sample rate 1 becomes
     * 1234.5678, rint gives 1235, and the result is 0.001235.
     */
    val price: Double = if (accuracy == 2) 0.0 else
        Math.rint(CASCore.instance.analyticsLogger
            .getSampleRate() * revenue * 1e6) / 1e6
    /**
     * Revenue here is per impression, so 0.002 gives a CPM of 2.0.
     */
    private val cpmValue: Double = revenue * 1000.0
    /**
     * A network that throws while reading the creative ID yields null, so construction still
     * succeeds.
     */
    private val creative: String? = try {
        ad.creativeIdentifier
    } catch (ex: Throwable) {
        ErrorLogger.log(ex, LogMessages.create("[${ad.network}] Get creative ID failed", ": "), "CAS", ex)
        null
    }

    override fun getAdType() = type
    override fun getNetwork() = net
    override fun getVersionInfo() = version
    override fun getIdentifier() = id
    override fun getImpressionDepth() = depth
    override fun getLifetimeRevenue() = lifetime
    override fun getPriceAccuracy() = accuracy
    override fun getCpm() = cpmValue
    override fun getCreativeIdentifier() = creative
    override fun isAdCached() = true
    override fun getStatus() = ""
    override fun getError() = ""

    override fun toggleIgnoreMode() = Unit

    fun reportRevenue(context: Context?) {
        val core = CASCore.instance
        // Reporting is skipped when testMode is true, when the network is empty, or when the
        // network is "LastPage". A null testMode counts as not test.
        if (core.testMode != true && net.isNotEmpty() && net != "LastPage") {
            // A null context skips recordImpression, but the analytics impression is still logged.
            context?.also { core.recordImpression(it, price) }
            core.analyticsLogger.logImpression(this)
        }
    }
}
