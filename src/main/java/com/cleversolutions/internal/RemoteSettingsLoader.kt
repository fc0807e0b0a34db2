/*
 * A single request runs as follows: run builds the URL on the worker thread, BidRequestTask sends
 * it, and the reply arrives in onReceiveHttpResponse. A good reply is parsed, saved and then
 * handed to the manager. Every failure path ends in onNoConnection. That method notifies the
 * manager on the main thread and queues this same instance with the network state manager, so the
 * whole request is repeated when connectivity returns.
 */
package com.cleversolutions.internal

import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.impl.ManagerImpl
import com.cleversolutions.internal.services.BidRequestTask
import com.cleversolutions.internal.services.CASCore
import com.cleversolutions.internal.services.HttpResponse
import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/**
 * Fetches the manager's settings document from the backend, whose address is the mediation extra
 * "settings_url". The document is saved for [AdRequestData.restore] and handed to the manager.
 * Without a connection the manager's listeners get "No connection" and the request is made again
 * once the device is back online.
 */
internal class RemoteSettingsLoader(
    private val context: Context,
    private val manager: ManagerImpl,
    private val enabledTypes: Int,
    private val frameworkName: String?,
    private val frameworkVersion: String?
) : Runnable, BidRequestTask.ResponseCallback {

    @WorkerThread
    override fun run() {
        // Checking connectivity first avoids building a request that can't succeed and goes
        // straight to the retry path.
        if (!CASHandler.isNetworkConnected()) {
            onNoConnection()
            return
        }
        // The base comes from the "settings_url" metadata, or DEFAULT_URL when absent, with
        // "/settings" appended; the framework parameter is added only when a framework name was
        // given.
        val url = try {
            ((CASCore.getMetadata("settings_url") ?: DEFAULT_URL) + "/settings").toHttpUrl().newBuilder()
                .addQueryParameter("id", manager.managerID)
                .addQueryParameter("types", enabledTypes.toString())
                .addQueryParameter("sdk", CAS.SDKVersion)
                .addQueryParameter("bundle", context.packageName)
                .also { url ->
                    frameworkName?.let { url.addQueryParameter("framework", "$it $frameworkVersion") }
                }
                .build()
        } catch (e: Throwable) {
            // A malformed base makes toHttpUrl throw; this is handled like a lost connection, so
            // the manager still hears about the failure.
            Log.e("CAS", "Invalid remote settings URL: $e")
            onNoConnection()
            return
        }
        // The request runs asynchronously, and this object receives the reply as the callback.
        BidRequestTask(Request.Builder().url(url), this).enqueue()
    }

    @WorkerThread
    override fun onReceiveHttpResponse(response: HttpResponse) {
        val body = response.body
        // Only status 200 with a body counts as success.
        if (response.statusCode == 200 && body != null) {
            try {
                val json = String(body, Charsets.UTF_8)
                // Parsing happens before saving, so a document Gson can't read is never stored for
                // AdRequestData.restore.
                val data = Gson().fromJson(json, AdRequestData::class.java)
                AdRequestData.save(context, manager.managerID, json)
                manager.onSettingsLoaded(data)
                return
            } catch (e: Throwable) {
                Log.e("CAS", "Invalid remote settings: $e")
            }
        }
        // Reached on a non-200 status, a missing body, or a body that failed to parse.
        Log.w("CAS", "Remote settings failed with status ${response.statusCode}: ${response.error}")
        onNoConnection()
    }

    private fun onNoConnection() {
        // The manager's CurrentNoConnection action runs on the main thread on every failure.
        CASHandler.main(manager.ManagerTask(ManagerImpl.Action.CurrentNoConnection))
        // Re-queuing happens only while offline, so a server error received while online is not
        // retried from here.
        if (!CASHandler.isNetworkConnected()) CASCore.networkStateManager.enqueue(this)
    }

    companion object {
        /**
         * The base address used when the app supplies no "settings_url" metadata.
         */
        const val DEFAULT_URL = "https://backend.example"
    }
}
