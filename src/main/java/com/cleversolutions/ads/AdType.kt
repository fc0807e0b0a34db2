package com.cleversolutions.ads

/**
 * Ad formats of the mediation. Each one has its own bit in [AdTypeFlags].
 */
enum class AdType {
    Banner,
    Interstitial,
    Rewarded;

    /**
     * Banner 1, Interstitial 2, Rewarded 4.
     */
    fun toFlag(): Int = 1 shl ordinal
}
