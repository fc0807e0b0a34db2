/*
 * Queues weakly held banner containers waiting for a banner of this agent's size and manager, and
 * hands them loaded or last-page content. Containers enter through enqueueContainer, which removes
 * any earlier entry for the same container, checks size and manager, and then starts a load.
 * tryShowBanner pops the most recently queued container when an ad is loaded. onAdFailed notifies
 * the containers or shows them cached last-page content. processQueue is the shared pass that
 * filters the queue in place, and it drops entries whose container was collected or whose manager
 * differs from this agent's.
 */
package com.cleversolutions.internal.mediation

import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.Logger
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MessageBuilder
import com.cleversolutions.ads.bidding.ErrorLogger
import com.cleversolutions.ads.bidding.LogMessages
import com.cleversolutions.internal.AdRequestData
import com.cleversolutions.internal.content.BannerContent
import com.cleversolutions.internal.impl.AdContainer
import com.cleversolutions.internal.lastpagead.LastPageBannerAgent
import com.cleversolutions.internal.services.CASCore
import java.lang.ref.WeakReference

@WorkerThread
internal class BannerAgent(
    type: AdType,
    data: AdRequestData,
    floors: FloatArray,
    private val adSize: AdSize
) : MediationController(type, data, floors, adSize) {

    /**
     * Weak references, so a queued container can be collected; cleared entries are skipped or
     * dropped on later passes. New entries go at the end, and tryShowBanner serves from the end
     * first.
     */
    private val loadQueue = mutableListOf<WeakReference<AdContainer>>()

    override fun copy(data: AdRequestData, floors: FloatArray): MediationController {
        return copyWith(data, floors)
    }

    /**
     * Moves every live queued container into a new agent, then releases this one. Entries are
     * popped from the end and re-added at the end of the copy, so their order is reversed; for
     * example, queue [A, B] becomes [B, A].
     */
    fun copyWith(data: AdRequestData, floors: FloatArray): BannerAgent {
        val copy = BannerAgent(getAdType(), data, floors, adSize)
        copy.attach(getManager())
        // The queue is drained while it is read, so this agent keeps no containers once release is
        // called.
        var item: WeakReference<AdContainer>? = loadQueue.removeLastOrNull()
        while (item != null) {
            item.get()?.also { copy.enqueueContainer(it, null) }
            item = loadQueue.removeLastOrNull()
        }
        release()
        return copy
    }

    override fun getAdSize(): AdSize {
        return adSize
    }

    override fun getDisplayName(): String {
        return MessageBuilder.create("Banner").append(adSize).toString()
    }

    override fun tryShowBanner() {
        super.tryShowBanner()

        // Pops one container at a time until a matching one is found or the queue is empty;
        // cleared references are skipped.
        while (true) {
            val item: WeakReference<AdContainer> = loadQueue.removeLastOrNull() ?: break
            val container = item.get() ?: continue

            if (container.getSize() == adSize
                && container.getManager() == getManager()
            ) {

                val agent = createAgent(true)
                if (agent is MediationBannerAgent) {
                    if (agent.getView() == null) {
                        agent.warning("Show failed: view is Null")
                        // The view-less agent gets a 120_000 ms error delay and is disposed. The
                        // container is then re-queued below so that it waits for the next load.
                        agent.setErrorDelay("View is Null", 120_000L)
                        agent.safeDisposeAd()
                    } else {
                        container.onBannerReady(BannerContent(agent, this))
                        // Keeps loading while more containers are waiting.
                        if (loadQueue.isNotEmpty()) {
                            trimQueue()
                            loadNext()
                        }
                        return
                    }
                } else {
                    Logger.log(getDisplayName(), ' ', "Loaded invalid banner", Log.WARN, "CAS")
                }
                // Reached only when no usable banner was delivered, so the matching container goes
                // back into the queue.
                enqueueContainer(container, null)
                return
            }
            val message = MessageBuilder.create("Invalid view removed from queue with size ")
                .append(container.getSize())
                .append(" and manager ")
                .append(container.getManager()?.getManagerID()).toString()
            Log.println(
                Log.WARN,
                "CAS",
                getDisplayName() + " " + message
            )
            // A container whose size or manager no longer matches is dropped from the queue and
            // asked to load again by itself.
            container.tryLoadAd()
        }
        if (CASCore.instance.isDebugMode)
            Logger.log(
                getDisplayName(), ' ',
                "Loaded but listener of Banner Container is not found", Log.DEBUG, "CAS"
            )
    }

    override fun reloadPending() {
        if (loadQueue.isNotEmpty()) loadNext()
    }

    @WorkerThread
    fun reloadForSize(size: AdSize) {
        processQueue(1, size)
    }

    @WorkerThread
    fun enqueueContainer(container: AdContainer, shownContent: BannerContent?) {
        // Removes any earlier entry for this container first, so it is never queued twice and the
        // re-add below moves it to the end.
        processQueue(2, container)
        if (container.getSize() != adSize) {
            Logger.log(getDisplayName(), ' ', "Try load not match ad size", Log.WARN, "CAS")
            return
        }
        val manager = getManager()
        if (manager == null || container.getManager() != manager) {
            Logger.log(getDisplayName(), ' ', "Try load not match mediation manager", Log.WARN, "CAS")
            return
        }
        // Only a container that passes both checks reports impression complete for its shown
        // content.
        shownContent?.reportImpressionComplete()
        // The container stays queued even when banners are disabled just below.
        loadQueue.add(WeakReference(container))
        if (!manager.isEnabled(AdType.Banner)) {
            container.onBannerEmpty(AdError(1002))
            return
        }
        container.getContext()?.also { setContext(it) }
        // While the container has no ad ready, cached last-page content is shown at once if any
        // last-page ids are configured or stored.
        if (!container.isAdReady()) {
            if (getSettings().lastPageIds.isNotEmpty()
                || getLastPageData().getPageIds().isNotEmpty()
            ) {
                manager.getLastPageAdContent()?.also { cache ->
                    showLastPageAd(cache, container)
                }
            }
        }
        trimQueue()
        loadNext()
    }

    override fun onAdFailed(error: Int) {
        super.onAdFailed(error)

        // With cached last-page content, matching containers are shown that content instead of
        // receiving the error.
        val cache = getManager()?.getLastPageAdContent()
        if (cache == null) {
            processQueue(0, AdError(error))
        } else {
            processQueue(3, cache)
        }
    }

    @WorkerThread
    private fun showLastPageAd(
        cache: LastPageAdContent,
        container: AdContainer
    ) {
        try {
            val adContext = container.getContext()
            val settings = getSettings()
            val agent = LastPageBannerAgent(adContext, cache, settings)
            container.onBannerReady(BannerContent(agent, this))
        } catch (ex: Throwable) {
            ErrorLogger.log(ex, LogMessages.create("Banner LastPage impression error", ": "), "CAS", ex)
        }
    }

    @WorkerThread
    private fun processQueue(action: Int, value: Any?) {
        val total = loadQueue.size
        var writeIndex = 0
        for (readIndex in 0 until total) {
            val item: WeakReference<AdContainer> = loadQueue[readIndex]
            val container = item.get()
            if ((container != null && container.getManager() == getManager())) {
                when (action) {
                    0 -> { // Failed with Error
                        if (container.getSize() != adSize) continue
                        container.onBannerEmpty(value as AdError)
                        if (!container.isAutoloadEnabled()) continue
                    }
                    2 -> { // Removing reference <value> from queue
                        if (container == value) continue
                    }
                    1 -> { // Reload views with the given size and drop them from queue
                        if (container.getSize() == value) {
                            container.tryLoadAd()
                            continue
                        }
                    }
                    3 -> { // Show Last Page Ad
                        if (container.getSize() != adSize) continue
                        showLastPageAd(value as LastPageAdContent, container)
                    }
                }
                if (writeIndex != readIndex) loadQueue[writeIndex] = item
                writeIndex++
            }
        }
        // Removing from the end avoids shifting the remaining elements.
        if (writeIndex < loadQueue.size) {
            var reverseIndex = loadQueue.lastIndex
            while (reverseIndex >= writeIndex) {
                loadQueue.removeAt(reverseIndex)
                reverseIndex--
            }
        }
    }
}
