package com.cleversolutions.ads.mediation

import android.app.Activity
import android.app.Application
import android.content.Context

/**
 * Where the SDK finds the application and the Activity to show ads in.
 */
interface ContextService {
    val activity: Activity
    val activityOrNull: Activity?
    val application: Application
    val context: Context
    val contextOrNull: Context?
}
