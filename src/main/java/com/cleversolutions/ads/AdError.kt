package com.cleversolutions.ads

import androidx.annotation.IntDef
import com.cleversolutions.internal.ContentUtils

/**
 * An error of loading or showing an ad, with its code and the message of that code.
 */
class AdError(@param:Def val code: Int) {

    val message: String
        get() = ContentUtils.errorMessage(code)

    override fun toString(): String = message

    @IntDef(0, 2, 3, 6, CODE_NOT_READY, 1002, 2001, 2002, 2003)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Def

    companion object {
        const val CODE_NOT_READY = 1001
    }
}
