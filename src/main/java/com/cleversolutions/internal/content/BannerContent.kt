/*
 * Wraps one banner agent, registers itself as the agent's content listener, and moves the agent's
 * view in and out of an AdContainer on the main thread. showIn checks the view and size, detaches
 * the view from any old parent, clears the container, attaches and resumes the view, and reports
 * shown the first time. If attaching fails, it asks the container to load the next ad. hideBanner
 * pauses and hides the view. destroy unhooks callbacks and listeners, then posts the agent's
 * disposal.
 */
package com.cleversolutions.internal.content

import android.view.View
import android.view.ViewGroup

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread

import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.impl.AdContainer
import com.cleversolutions.internal.mediation.MediationController
import com.cleversolutions.internal.mediation.MediationLoadListener

internal class BannerContent(
    private val agent: MediationBannerAgent,
    controller: MediationController
) : AdContent(controller) {

    init {
        agent.setContentListener(this)
    }

    fun setLoadListener(listener: MediationLoadListener?) {
        agent.setLoadListener(listener)
    }

    @MainThread
    fun hideBanner(container: AdContainer) {
        // A view already GONE counts as hidden, so pause is not called again.
        if (agent.getView()?.visibility == View.GONE)
            return
        try {
            agent.log("Hidden agent", true)
            agent.pause()
        } catch (e: Throwable) {
            agent.warning("Exception on pause: $e")
        }
        // The view is hidden even if pause threw.
        agent.getView()?.visibility = View.GONE
        try {
            container.removeAllViewsInLayout()
        } catch (e: Throwable) {
            agent.warning("Remove all child: $e")
        }
    }

    @MainThread
    fun destroy() {
        // Callbacks and listeners are cleared before disposal is posted, so events raised during
        // disposal reach neither this content nor the user callback.
        setCallback(null)
        agent.setLoadListener(null)
        agent.setContentListener(null)
        CASHandler.post {
            agent.safeDisposeAd()
        }
    }

    fun getAgent(): MediationBannerAgent {
        return agent
    }

    fun isRefreshPaused(): Boolean {
        return agent.refreshPaused.get()
    }

    fun isRefreshable(): Boolean {
        return agent.refreshable
    }

    @WorkerThread
    fun reportImpressionComplete() {
        try {
            agent.impressionComplete()
        } catch (e: Throwable) {
            agent.warning("Impression complete: $e")
        }
    }

    fun reportRevenue() {
        reportImpression(agent)
    }

    @MainThread
    fun showIn(container: AdContainer): Boolean {
        val view = agent.getView()
        if (view == null) {
            agent.warning("Attached banner view are null")
            return false
        }
        // Sizes must be equal; a mismatch returns false without touching either view.
        if (container.getSize() != agent.getSize()) {
            agent.warning("Size not match with required: ${container.getSize()}")
            return false
        }
        val oldParent = view.parent
        // If the view already sits in this container, nothing is re-attached and true is returned
        // without any shown reporting.
        if (oldParent != container) {
            try {
                if (oldParent is ViewGroup) {
                    oldParent.removeView(view)
                }
            } catch (e: Throwable) {
                agent.warning("Remove banner from parent: $e")
            }
            try {
                container.removeAllViewsInLayout()
            } catch (e: Throwable) {
                agent.warning("Remove all child: $e")
            }
            try {
                view.visibility = View.VISIBLE
                container.addView(view)
                agent.resume()
                // Re-attaching an already shown banner only logs. The first attach reports shown
                // and sends the TryShow analytics event.
                if (isShown()) {
                    agent.log("Shown")
                } else {
                    reportShown(agent)
                    notifyEvent("TryShow", agent)
                }
            } catch (e: Throwable) {
                agent.warning("Attach banner view: $e")
                // On an attach error, the container is asked to load another ad and the call
                // returns false.
                container.loadNextAd()
                return false
            }
        }
        return true
    }

    override fun reportClick(agent: MediationAgent) {
        // Revenue for this banner's own agent is reported before the click; the reported-bit guard
        // in AdContent keeps it from being counted twice.
        reportImpression(this.agent)
        super.reportClick(agent)
    }
}
