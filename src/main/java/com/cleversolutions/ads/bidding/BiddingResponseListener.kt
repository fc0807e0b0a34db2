package com.cleversolutions.ads.bidding

import org.json.JSONObject

/**
 * Gets the answer to a bid request on the worker thread.
 */
interface BiddingResponseListener {
    fun onBidResponse(response: JSONObject)
    fun onBidRequestFailed(error: BiddingError)
}
