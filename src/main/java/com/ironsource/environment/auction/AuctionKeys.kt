/*
 * Names the eleven GlobalDataReader keys of an auction request. Six of them (bundle id, app
 * version, screen width and height, connection, metadata) get values only when an application
 * context is available.
 */
package com.ironsource.environment.auction

import com.ironsource.mediationsdk.GlobalDataReader

/**
 * The keys sent with an auction request.
 */
class AuctionKeys {
    val allKeys: List<String> = listOf(
        GlobalDataReader.BUNDLE_ID,
        GlobalDataReader.APP_VERSION,
        GlobalDataReader.OS_VERSION,
        GlobalDataReader.API_LEVEL,
        GlobalDataReader.DEVICE_MODEL,
        GlobalDataReader.DEVICE_MAKER,
        GlobalDataReader.LANGUAGE,
        GlobalDataReader.SCREEN_WIDTH,
        GlobalDataReader.SCREEN_HEIGHT,
        GlobalDataReader.CONNECTION_TYPE,
        GlobalDataReader.META_DATA
    )
}
