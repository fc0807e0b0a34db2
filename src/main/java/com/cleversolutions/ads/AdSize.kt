package com.cleversolutions.ads

/**
 * Banner size in dp. Equal sizes are equal keys of a map.
 */
data class AdSize(
    val width: Int,
    val height: Int,
    val isAdaptive: Boolean = false,
    val isInline: Boolean = false
) {
    /**
     * The largest standard size that fits in this one, or null when none fits.
     */
    fun findClosestSize(): AdSize? = arrayOf(MEDIUM_RECTANGLE, LEADERBOARD, BANNER)
        .firstOrNull { it.width <= width && it.height <= height }

    override fun toString(): String = "(${width}x$height)"

    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)

        @JvmField
        val LEADERBOARD = AdSize(728, 90)

        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}
