/*
 * Runs one synchronous pass of checks and only logs the results. Each check goes through the local
 * report function, which logs at info level when the check passes and otherwise logs a warning and
 * counts a problem. That count decides the level of the closing summary line. It reads the adapter
 * registry and the current manager's settings as they are at the moment it runs.
 */
package com.cleversolutions.internal

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.pm.PackageManager
import android.util.Log
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.impl.ManagerImpl
import com.cleversolutions.internal.lastpagead.LastPageActivity
import com.cleversolutions.internal.services.AdapterRegistry

/**
 * Checks what the SDK needs from the app and logs each finding: the permissions, the Activity of
 * last-page ads, the adapters in the build and their state, and the networks of the manager's
 * settings that no adapter serves.
 */
internal class ValidateIntegrationTask(private val activity: Activity) : Runnable {

    override fun run() {
        var problems = 0
        // report is the single place that increments problems, so the final count matches exactly
        // the warnings it logged.
        fun report(ok: Boolean, message: String) {
            if (ok) Log.i("CAS", "Integration: $message")
            else {
                problems++
                Log.w("CAS", "Integration problem: $message")
            }
        }
        for (permission in arrayOf(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)) {
            // checkCallingOrSelfPermission is used, so the permission is checked for this app's
            // own process.
            val granted = activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
            report(granted, "$permission ${if (granted) "granted" else "is missing"}")
        }
        val lastPageDeclared = try {
            // The lookup succeeds only when the manifest declares LastPageActivity; otherwise it
            // throws NameNotFoundException.
            activity.packageManager.getActivityInfo(ComponentName(activity, LastPageActivity::class.java), 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        report(lastPageDeclared, "LastPageActivity ${if (lastPageDeclared) "declared" else "is not declared in the manifest"}")

        val adapters = AdapterRegistry.adapters
        // An empty registry counts as one problem.
        report(adapters.isNotEmpty(), "${adapters.size} adapters in the build")
        for ((net, adapter) in adapters) {
            val state = if (adapter.isInitialized) "initialized"
            else adapter.initError?.let { "failed to initialize: $it" } ?: "not initialized"
            // Only an init error counts as a problem; an adapter that is not initialized yet but
            // has no error still passes.
            report(adapter.initError == null, "$net ${adapter.version} $state")
        }

        // The cast yields null both when no manager exists and when it is another implementation,
        // such as PlaceholderManager; both cases report the same problem.
        val manager = CAS.manager as? ManagerImpl
        if (manager == null) report(false, "no mediation manager is initialized")
        else {
            report(manager.initialized, "manager ${manager.managerID} ${if (manager.initialized) "initialized" else "not initialized yet"}")
            // Demo ad mode counts as a problem.
            if (manager.isDemoAdMode) report(false, "test ad mode is on; turn it off before release")
            val settings = manager.settings
            // Each settings network, waterfall and bidding alike, is looked up by its net key
            // among the adapters; a network listed twice is reported twice.
            for (info in settings.networks + settings.biddingNetworks) {
                if (!adapters.containsKey(info.net)) report(false, "network ${info.net} of the settings has no adapter in the build")
            }
        }
        // For example, a missing permission plus a settings network without an adapter logs "2
        // problems found" at WARN level.
        Log.println(if (problems == 0) Log.INFO else Log.WARN, "CAS", "Integration check done: $problems problems found")
    }
}
