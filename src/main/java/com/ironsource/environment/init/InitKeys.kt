/*
 * Names the eight GlobalDataReader keys of the init request. All but the bundle id and app version
 * are read from the device without a context.
 */
package com.ironsource.environment.init

import com.ironsource.mediationsdk.GlobalDataReader

/**
 * The keys sent with the init request.
 */
class InitKeys {
    val allKeys: List<String> = listOf(
        GlobalDataReader.BUNDLE_ID,
        GlobalDataReader.APP_VERSION,
        GlobalDataReader.OS_VERSION,
        GlobalDataReader.API_LEVEL,
        GlobalDataReader.DEVICE_MODEL,
        GlobalDataReader.DEVICE_MAKER,
        GlobalDataReader.LANGUAGE,
        GlobalDataReader.TIME_ZONE
    )
}
