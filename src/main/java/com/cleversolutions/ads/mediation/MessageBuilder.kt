package com.cleversolutions.ads.mediation

object MessageBuilder {
    /**
     * A builder that starts with the text.
     */
    @JvmStatic
    fun create(text: String): StringBuilder = StringBuilder(text)
}
