package com.cleversolutions.ads.bidding

import org.json.JSONObject

/**
 * Why a bid failed: an ad error code (or the HTTP status of the bid request) and its message.
 */
class BiddingError @JvmOverloads constructor(
    val code: Int,
    val message: String?,
    val response: JSONObject? = null
)
