package com.cleversolutions.ads

import androidx.annotation.IntDef

/**
 * How the price of an impression is known: 0 the floor of the waterfall, 1 the winning bid,
 * 2 undisclosed by the network.
 */
@IntDef(0, 1, 2)
@Retention(AnnotationRetention.SOURCE)
annotation class PriceAccuracy
