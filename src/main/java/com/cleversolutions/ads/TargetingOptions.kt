package com.cleversolutions.ads

import android.location.Location

/**
 * What the app knows of its user, sent to networks and bid requests.
 */
class TargetingOptions {
    /**
     * Years; 0 is unknown.
     */
    var age = 0

    /**
     * 0 unknown, 1 male, 2 female.
     */
    var gender = 0

    var location: Location? = null
}
