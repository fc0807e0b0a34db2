/*
 * Delivers ad lifecycle events to an AdCallback on the main thread. dispatch stores an integer
 * event code and its payload, then posts the instance itself to CASHandler.main, and run hands
 * both to invokeCallback, which maps the code to one callback method. Codes 4 and 7 expand into
 * two calls in a fixed order. Any exception thrown by the receiving callback is logged rather than
 * propagated.
 */
package com.cleversolutions.internal.content

import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdPaidCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.bidding.ErrorLogger
import com.cleversolutions.ads.bidding.LogMessages
import com.cleversolutions.basement.CASHandler

internal class AdCallbackDispatcher(private val callback: AdCallback?) : Runnable {
    private var code = -1
    private var data: Any = Unit

    override fun run() {
        callback?.also { invokeCallback(it, code, data) }
    }

    /**
     * When callback is null nothing is posted, so the stored code and data are never read.
     */
    fun dispatch(code: Int, data: Any) {
        this.code = code
        this.data = data
        if (callback != null)
            CASHandler.main(this)
    }

    private fun invokeCallback(callback: AdCallback, code: Int, data: Any) {
        try {
            when (code) {
                0 -> callback.onClicked()
                1 -> callback.onComplete()
                2 -> callback.onClosed()
                // A non-String payload throws ClassCastException here, which the catch below logs.
                3 -> callback.onShowFailed(data as String)

                // Show failed, then closed
                4 -> {
                    invokeCallback(callback, 3, data)
                    invokeCallback(callback, 2, data)
                }
                5 -> callback.onShown(data as AdStatusHandler)
                // Callbacks that do not implement AdPaidCallback receive no revenue event, and no
                // error is raised.
                6 -> (callback as? AdPaidCallback)?.onAdRevenuePaid(data as AdStatusHandler)

                // Shown, then revenue paid
                7 -> {
                    invokeCallback(callback, 5, data)
                    invokeCallback(callback, 6, data)
                }
            }
        } catch (ex: Throwable) {
            // Catching Throwable keeps an app callback failure from escaping into the main-thread
            // handler.
            ErrorLogger.log(ex, LogMessages.create("Callback: $code", ": "), "CAS", ex)
        }
    }
}
