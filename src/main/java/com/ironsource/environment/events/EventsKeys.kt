package com.ironsource.environment.events

import com.ironsource.mediationsdk.GlobalDataReader

/**
 * The keys sent with each batch of events.
 */
class EventsKeys {
    val allKeys: List<String> = listOf(
        GlobalDataReader.BUNDLE_ID,
        GlobalDataReader.APP_VERSION,
        GlobalDataReader.API_LEVEL,
        GlobalDataReader.DEVICE_MODEL,
        GlobalDataReader.CONNECTION_TYPE,
        GlobalDataReader.TIME_ZONE
    )
}
