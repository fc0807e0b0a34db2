package com.cleversolutions.ads

/**
 * An [AdCallback] that also gets the revenue of each impression.
 */
interface AdPaidCallback : AdCallback {
    fun onAdRevenuePaid(ad: AdStatusHandler)
}
