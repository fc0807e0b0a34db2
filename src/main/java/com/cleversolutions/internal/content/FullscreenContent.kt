/*
 * Runs a single attempt to present a fullscreen ad and handles its outcome. show resolves an
 * activity and refuses in several cases: the manager is unusable, another ad started within 10 s,
 * or the core is processing. It then tries a ready agent, a rewarded-to-interstitial fallback, and
 * last-page content in that order, and otherwise reports why nothing was shown. The companion's
 * currentAd is shared by all instances and marks the content on screen. Agent callbacks act only
 * while this instance is current. A close arrives in resetState and a show failure in
 * onLoadFailed, which retries with a fresh instance.
 */
package com.cleversolutions.internal.content

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.util.Log
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.Logger
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MessageBuilder
import com.cleversolutions.basement.CASEvent
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASJob
import com.cleversolutions.internal.ContentUtils
import com.cleversolutions.internal.flush
import com.cleversolutions.internal.lastpagead.LastPageAgent
import com.cleversolutions.internal.mediation.MediationController
import com.cleversolutions.internal.services.CASCore
import java.util.concurrent.atomic.AtomicLong

internal class FullscreenContent(controller: MediationController, callback: AdCallback?) : AdContent(controller, callback) {

    private var agent: MediationAgent? = null
    /**
     * Later show calls compare against this value to decide whether the visible ad has timed out.
     */
    private var showStartTime = 0L
    internal val pendingActions = CASEvent<Runnable>()

    @WorkerThread
    fun show(activity: Activity?) {
        // The activity is resolved in this order: the argument, which is also stored as the
        // controller context; then the controller context if it is an Activity; then the context
        // service. If all are absent, the show fails with error 0.
        val act = activity?.also { controller.context = it }
                ?: controller.context as? Activity ?: CASCore.instance
                        .contextService.activityOrNull
                ?: run {
                    Log.e("CAS", controller.displayName +
                            " Activity to present ads are lost.")
                    reportError(0)
                    return
                }
        val adTypeName = controller.adType.name
        val manager = controller.manager
        if (manager == null || !manager.initialized || !manager.isEnabled(controller.adType))
            return reportError(1002)

        showStartTime = System.currentTimeMillis()
        currentAd?.also {
            // Say the visible ad started at 1000 ms and this call runs at 8000 ms. Since 11000 >=
            // 8000, this call fails with 2002 and the visible ad is untouched. At 12000 ms the old
            // content is instead failed with error 0, and the show proceeds.
            if (it.showStartTime + 10_000L >= showStartTime) {
                reportError(2002)
                CASCore.instance.analyticsLogger.logShowSkipped(adTypeName,
                        MessageBuilder.create("Displayed:").append(it.agent?.network).toString())
                return
            }
            Log.e("CAS", MessageBuilder.create("Visible ads skipped after timeout: ")
                    .append(showStartTime - it.showStartTime).toString())
            it.reportError(0)
        }

        val core = CASCore.instance
        if (core.isProcessing) {
            reportError(2003)
            core.analyticsLogger.logShowSkipped(adTypeName, "AppPaused")
            return
        }

        // This content becomes currentAd before tryShowFullscreenAd, so the agent's callbacks pass
        // the this == currentAd checks.
        controller.createAgent(false)?.apply {
            currentAd = this@FullscreenContent
            this@FullscreenContent.agent = this
            notifyEvent("TryShow", this)
            tryShowFullscreenAd(this@FullscreenContent)
            return
        }

        // Fallback Rewarded to Interstitial
        if (controller.adType == AdType.Rewarded && CAS.settings
                .allowInterstitialAdsWhenVideoCostAreLower && manager.isEnabled(AdType.Interstitial)) {
            if (core.isDebugMode) Logger.log(controller.displayName, ' ',
                    "Ad not ready. But impression redirected to Interstitial Ad", 3, "CAS")
            FullscreenContent(manager.interstitialUnit, callback).show(act)
            return
        }

        val settings = controller.settings
        val biddingPool = controller.manualAgents

        // If we have some non default content to show
        manager.lastPageAdContent?.let {
            val lastPageAgent = LastPageAgent(it, settings)
            currentAd = this
            agent = lastPageAgent
            notifyEvent("TryShow", lastPageAgent)
            lastPageAgent.tryShowFullscreenAd(this)
            return
        }

        // From here on nothing is shown; the code only reports a reason. The reasons are NoConfig
        // with 6, NoFill with 1001 or NoNet with 2 depending on connectivity, and otherwise
        // Loading with 1001.
        if (settings.networks.isEmpty() && biddingPool.networks.isEmpty()) {
            core.analyticsLogger.logShowSkipped(adTypeName, "NoConfig")
            return reportError(6)
        }
        if (settings.noFill && biddingPool.isBiddingEmpty()) {
            if (core.networkStateManager.isConnected) {
                core.analyticsLogger.logShowSkipped(adTypeName, "NoFill")
                reportError(1001)
            } else {
                core.analyticsLogger.logShowSkipped(adTypeName, "NoNet")
                reportError(2)
            }
        } else {
            core.analyticsLogger.logShowSkipped(adTypeName, "Loading")
            reportError(1001)
        }
    }

    /**
     * The agent is released before the failure is dispatched as code 3, and refresh is restarted
     * afterward. Error 0 is never written to the debug log.
     */
    fun reportError(@AdError.Def errorCode: Int) {
        releaseAgent(agent)
        val error = ContentUtils.errorMessage(errorCode)
        if (errorCode != 0 && CASCore.instance.isDebugMode)
            Logger.log(controller.displayName, ' ', "Show Failed: $error", 3, "CAS")

        AdCallbackDispatcher(callback).dispatch(3, error)
        reloadIfNeeded()
    }

    override fun resetState(agent: MediationAgent) {
        // Read before super.resetState sets the clicked (completed) and reported bits.
        val completed = isClicked()
        val reported = isReported()
        super.resetState(agent)
        // Content that is no longer current, such as one already released, only gets the base
        // state reset.
        if (this != currentAd) return
        releaseAgent(agent)
        CASCore.instance.returnToAppTrigger?.delayNextCheck()

        // Interstitials always report completion and stamp lastShowTime for isIntervalElapsed.
        // Rewarded content reports completion only when the completed bit was set. Completion is
        // dispatched before the close.
        if (controller.adType == AdType.Interstitial) {
            lastShowTime.set(System.currentTimeMillis())
            AdCallbackDispatcher(callback).dispatch(1, Unit)
        } else if (completed) {
            agent.log("Completed")
            AdCallbackDispatcher(callback).dispatch(1, Unit)
        }

        // If no impression was reported while the ad was shown, it is reported now, before the
        // close.
        if (!reported) {
            resetImpression()
            reportImpression(agent)
        }
        agent.log("Closed")
        notifyEvent("Closed", agent)
        AdCallbackDispatcher(callback).dispatch(2, Unit)
        reloadIfNeeded()
    }

    @WorkerThread
    override fun onLoadFailed(agent: MediationAgent, error: String) {
        super.onLoadFailed(agent, error)
        if (this != currentAd) return
        agent.warning("Show failed: $error")
        // The -1 delay argument is passed for show failures.
        agent.setErrorDelay(error, -1L)
        // A failed last-page ad ends with error 0 and no retry. Any other agent is released, and a
        // fresh content retries show(null), which finds the activity through the controller
        // context.
        if (agent is LastPageAgent) {
            reportError(0)
            return
        }
        releaseAgent(agent)
        if (error.isNotEmpty()) notifyEvent("Fail:$error", agent)
        reloadIfNeeded()
        FullscreenContent(controller, callback).show(null)
    }

    /**
     * Shared visible state is cleared first, so isAdVisible is false before the agent is disposed.
     * Only the content on screen clears it: a show refused with 2002 leaves the visible ad alone.
     */
    private fun releaseAgent(agent: MediationAgent?) {
        if (currentAd == this) {
            currentAd = null
            currentJob?.cancel()
            currentJob = null
        }
        this.agent = null
        agent?.apply {
            contentListener = null
            safeDisposeAd()
            manager?.removeAgent(this)
        }
        // Actions queued for this show are flushed whenever the agent is released, on both success
        // and failure paths.
        pendingActions.flush()

        // In loading mode 5 refresh is resumed here and reloadIfNeeded does nothing. In every
        // other mode reloadIfNeeded stops and restarts refresh.
        if (CAS.settings.loadingMode == 5) controller.resumeRefresh()
    }

    private fun reloadIfNeeded() {
        if (CAS.settings.loadingMode != 5) {
            controller.stopRefresh()
            controller.startRefresh()
        }
    }

    companion object {
        /**
         * Set when an interstitial closes, in resetState.
         */
        internal val lastShowTime = AtomicLong()
        internal var currentAd: FullscreenContent? = null
        private var currentJob: CASJob? = null

        /**
         * With a 30 s interval and a last show at 100000 ms, this is true only after 130000 ms. An
         * interval below 1 always returns true.
         */
        val isIntervalElapsed: Boolean
            get() {
                val timeFrame = CAS.settings.interstitialInterval
                return timeFrame < 1 || lastShowTime.get() + timeFrame *
                        1000L < System.currentTimeMillis()
            }

        val isAdVisible: Boolean
            get() = currentAd != null

        @MainThread
        fun handleLauncherResume(activity: Activity) {
            currentJob?.cancel()
            currentJob = null

            val ad = currentAd ?: return
            if (!CASCore.instance.isProcessing) return

            // A null intent or null categories also return early.
            activity.intent?.categories?.apply {
                if (!contains(Intent.CATEGORY_LAUNCHER)) return
            } ?: return

            val info = ContentUtils.activityInfo(activity)
            if (info.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) return

            currentJob = CASHandler.post(2_000L) { restartLauncher(ad) }
        }

        private fun restartLauncher(ad: FullscreenContent) {
            // The identity check keeps an ad that closed or was replaced during the 2 s wait from
            // being failed.
            if (ad == currentAd) {
                currentJob = null
                Log.e("CAS", "Restart launcher activity so impression failed")
                ad.reportError(0)
            }
        }
    }
}
