package com.cleversolutions.ads.bidding

/**
 * A won bid: the price is an eCPM in USD.
 */
class BidResponse(val price: Double)
