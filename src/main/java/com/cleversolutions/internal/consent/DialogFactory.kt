package com.cleversolutions.internal.consent

import android.app.Activity
import android.app.Dialog
import android.view.Window
import com.cleversolutions.ads.android.R

internal object DialogFactory {
    /**
     * The consent dialog: it stays until the user accepts or declines.
     */
    fun create(activity: Activity): Dialog = Dialog(activity).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.cas_consent_dialog)
        setCancelable(false)
    }
}
