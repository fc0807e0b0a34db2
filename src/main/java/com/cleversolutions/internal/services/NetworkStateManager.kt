package com.cleversolutions.internal.services

import android.content.BroadcastReceiver

/**
 * Knows whether the device is online and holds actions until it is.
 */
internal interface NetworkStateManager {
    val isConnected: Boolean

    /**
     * The receiver of connectivity changes, or null when none is registered.
     */
    fun getReceiver(): BroadcastReceiver?

    /**
     * True while nothing needs holding: the device is online, so actions run at once.
     */
    fun isWaiting(): Boolean

    /**
     * Runs the action on the worker thread once the device is online.
     */
    fun enqueue(action: Runnable)
}
