package com.cleversolutions.ads.mediation

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType

/**
 * Access to the units of a manager's formats, for tools that inspect the mediation.
 */
interface MediationInternalEvents {
    fun setHandler(handler: Handler?, type: AdType, size: AdSize?)

    /**
     * The network infos and the units of a format, paired by index.
     */
    fun getInternalRef(type: AdType, multipleLoad: Boolean, size: AdSize?): Any?

    fun getData(type: AdType, isAuto: Boolean, size: AdSize?): List<MediationUnit>?

    /**
     * Kept by a format's controller while it is set.
     */
    interface Handler
}
