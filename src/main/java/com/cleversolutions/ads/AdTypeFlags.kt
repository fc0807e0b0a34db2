package com.cleversolutions.ads

import androidx.annotation.IntDef

/**
 * A mask of [AdType.toFlag] bits: 1 banner, 2 interstitial, 4 rewarded.
 */
@IntDef(flag = true, value = [1, 2, 4])
@Retention(AnnotationRetention.SOURCE)
annotation class AdTypeFlags
