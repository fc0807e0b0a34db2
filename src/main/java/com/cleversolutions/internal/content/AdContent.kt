/*
 * Holds the per-ad state shared by format-specific content classes: the user callback and a
 * bitmask of shown, revenue-reported and clicked flags. reportShown marks the ad shown and either
 * reports revenue right away or, when the agent waits for payments, leaves that to
 * reportPaidImpression. reportImpression covers a still-unreported ad using the agent's CPM. Each
 * report builds an AdImpression and dispatches it through AdCallbackDispatcher with an event code.
 * Clicks and analytics go through reportClick and notifyEvent.
 */
package com.cleversolutions.internal.content

import androidx.annotation.WorkerThread

import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdPaidCallback
import com.cleversolutions.ads.PriceAccuracy
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.internal.mediation.MediationController
import com.cleversolutions.internal.services.CASCore

internal abstract class AdContent(
    internal val controller: MediationController,
    internal var callback: AdCallback? = null
) {

    /**
     * Bitmask of the FLAG_* constants from the companion object.
     */
    private var flags = 0

    fun getCallback(): AdCallback? {
        return callback
    }

    fun getController(): MediationController {
        return controller
    }

    fun setCallback(callback: AdCallback?) {
        this.callback = callback
    }

    fun isClicked(): Boolean {
        return flags and FLAG_CLICKED == FLAG_CLICKED
    }

    fun isShown(): Boolean {
        return flags and FLAG_SHOWED == FLAG_SHOWED
    }

    fun isReported(): Boolean {
        return flags and FLAG_REPORTED == FLAG_REPORTED
    }

    fun markClicked() {
        flags = flags or FLAG_CLICKED
    }

    fun resetImpression() {
        // Clears only the reported bit, so revenue can be reported again; the shown and clicked
        // bits are kept.
        flags = flags and FLAG_REPORTED.inv()
    }

    open fun resetState(agent: MediationAgent) {
        flags = FLAG_RESET
    }

    fun reportImpression(agent: MediationAgent) {
        if ((flags and FLAG_REPORTED) != FLAG_REPORTED) {
            // CPM is a price per thousand impressions. For example, a CPM of 2.5 gives 0.0025 for
            // this one impression.
            reportPaidImpression(agent, agent.getCpm() / 1000.0, agent.getPriceAccuracy())
        }
    }

    fun reportShown(agent: MediationAgent) {
        // Shown is handled once; a repeated call returns before logging or dispatching anything.
        if (flags and FLAG_SHOWED == FLAG_SHOWED) return
        flags = flags or FLAG_SHOWED
        val cpmFrom1Impression = agent.getCpm() / 1000.0
        val accuracy = agent.getPriceAccuracy()
        val impression = AdImpression(agent, cpmFrom1Impression, accuracy)

        val creativeIdentifier = impression.getCreativeIdentifier()
        if (creativeIdentifier != null)
            agent.log("Shown creative: $creativeIdentifier")
        else
            agent.log("Shown")

        val callback = AdCallbackDispatcher(callback)
        // If the agent waits for payments, or revenue was already reported, the shown event is
        // dispatched with a different code and no revenue is logged here.
        if (!agent.isWaitForPayments() && (flags and FLAG_REPORTED) != FLAG_REPORTED) {
            flags = flags or FLAG_REPORTED
            agent.log("Impression: ${CASCore.instance.decimalFormat.format(impression.price)}")
            impression.reportRevenue(agent.getContext())

            callback.dispatch(7, impression)
        } else {
            callback.dispatch(5, impression)
        }
    }

    /** Send paid event if not send before */
    fun reportPaidImpression(
        agent: MediationAgent,
        cpmFrom1Impression: Double,
        @PriceAccuracy accuracy: Int
    ) {
        // Guarantees revenue is reported at most once while the reported bit stays set, whichever
        // path gets here first.
        if (flags and FLAG_REPORTED == FLAG_REPORTED) return
        flags = flags or FLAG_REPORTED

        val impression = AdImpression(agent, cpmFrom1Impression, accuracy)
        agent.log("Impression: ${CASCore.instance.decimalFormat.format(impression.price)}")
        impression.reportRevenue(agent.getContext())

        // Revenue is logged and reported even when the callback is not an AdPaidCallback; only the
        // paid dispatch is skipped.
        val callback = (callback as? AdPaidCallback) ?: return
        AdCallbackDispatcher(callback).dispatch(6, impression)
    }

    open fun reportClick(agent: MediationAgent) {
        agent.log("Click")
        notifyEvent("Click", agent)
        AdCallbackDispatcher(callback).dispatch(0, Unit)
    }

    @WorkerThread
    open fun onLoadFailed(agent: MediationAgent, error: String) {
        flags = FLAG_RESET
    }

    protected fun notifyEvent(action: String, agent: MediationAgent) {
        val service = CASCore.instance
        // Analytics are skipped in test mode, for agents with an empty network name, or when the
        // controller has no manager.
        if (service.testMode != true && agent.getNetwork().isNotEmpty())
            controller.getManager()?.let {
                service.analyticsLogger.logMediation(agent, action, it.settings.testDevice)
            }
    }

    companion object {
        private const val FLAG_SHOWED = 1
        private const val FLAG_REPORTED = 2
        private const val FLAG_CLICKED = 4

        private const val FLAG_RESET = FLAG_SHOWED or FLAG_REPORTED or FLAG_CLICKED
    }

}
