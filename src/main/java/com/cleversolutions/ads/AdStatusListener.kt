package com.cleversolutions.ads

/**
 * Listener kept by [MediationManager.getOnStatusChanged].
 */
interface AdStatusListener
