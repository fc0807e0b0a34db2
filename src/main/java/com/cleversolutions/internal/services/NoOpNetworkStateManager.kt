package com.cleversolutions.internal.services

import android.content.BroadcastReceiver
import com.cleversolutions.basement.CASHandler

/**
 * Used until connectivity is watched: the device counts as online.
 */
internal class NoOpNetworkStateManager(private val receiver: BroadcastReceiver?) : NetworkStateManager {
    override val isConnected: Boolean
        get() = true

    override fun getReceiver() = receiver

    override fun isWaiting() = true

    override fun enqueue(action: Runnable) = CASHandler.post(action)
}
