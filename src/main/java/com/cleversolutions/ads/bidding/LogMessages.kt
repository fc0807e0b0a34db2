package com.cleversolutions.ads.bidding

object LogMessages {
    /**
     * The text followed by the separator, such as "Save banner size: ".
     */
    @JvmStatic
    fun create(text: String, separator: String): String = text + separator
}
