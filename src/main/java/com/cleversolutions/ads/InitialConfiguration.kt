package com.cleversolutions.ads

/**
 * The result of a manager's initialization.
 */
class InitialConfiguration(
    val error: String?,
    val manager: MediationManager,
    val countryCode: String?,
    val isConsentRequired: Boolean
)
