package com.cleversolutions.internal

import android.content.Context
import android.content.pm.PackageInfo
import com.cleversolutions.basement.CASEvent

/**
 * Runs the held actions in order and empties the list; actions added meanwhile stay for the next
 * flush.
 */
internal fun CASEvent<Runnable>.flush() {
    var node = root
    clear()
    while (node != null) {
        node.value.run()
        node = node.next
    }
}

/**
 * The text without surrounding spaces.
 */
internal fun String.normalize(): String = trim()

internal fun Context.packageInfo(): PackageInfo = packageManager.getPackageInfo(packageName, 0)
