package com.cleversolutions.ads.bidding

import android.util.Log

object ErrorLogger {
    /**
     * Logs the message followed by the error, with the cause's stack trace.
     */
    @JvmStatic
    fun log(error: Throwable, message: String, tag: String, cause: Throwable) {
        Log.e(tag, message + error, cause)
    }
}
