package com.cleversolutions.ads.mediation

import android.util.Log

object Logger {
    /**
     * Prints "<prefix><separator><message>" with the priority of [Log].
     */
    @JvmStatic
    fun log(prefix: String, separator: Char, message: String, priority: Int, tag: String) {
        Log.println(priority, tag, prefix + separator + message)
    }
}
