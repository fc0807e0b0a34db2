package com.cleversolutions.ads.mediation

/**
 * The user's privacy choices as a network reads them; null is unknown.
 */
interface MediationPrivacy {
    fun hasConsentGDPR(net: String): Boolean?
    fun isAppliesCOPPA(net: String): Boolean?
    fun isOutSaleCCPA(net: String): Boolean?
}
