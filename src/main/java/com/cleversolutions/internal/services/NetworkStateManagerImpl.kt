/*
 * Answers whether the device is online from ConnectivityManager and holds enqueued actions in a
 * CASEvent while it is offline. A receiver for connectivity broadcasts, run on the given handler,
 * releases them on the first change that finds the device connected. Actions enqueued while online
 * skip the queue and are posted at once.
 */
package com.cleversolutions.internal.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Handler
import com.cleversolutions.basement.CASEvent
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.flush

/**
 * Watches connectivity changes on the handler's thread and runs the held actions when the device
 * comes back online.
 */
internal class NetworkStateManagerImpl(context: Context, handler: Handler) : NetworkStateManager {
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val pending = CASEvent<Runnable>()
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts also come on disconnect, so the queue is flushed only when the device is
            // online.
            if (isConnected) pending.flush()
        }
    }

    init {
        @Suppress("DEPRECATION")
        context.applicationContext.registerReceiver(
            receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null, handler
        )
    }

    @Suppress("DEPRECATION")
    override val isConnected: Boolean
        get() = try {
            connectivity.activeNetworkInfo?.isConnected == true
        } catch (e: Throwable) {
            // If the state cannot be read, the device counts as online.
            true
        }

    override fun getReceiver(): BroadcastReceiver = receiver

    override fun isWaiting() = isConnected

    override fun enqueue(action: Runnable) {
        if (isConnected) CASHandler.post(action) else pending.add(action)
    }
}
