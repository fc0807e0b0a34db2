/*
 * Shows the consent dialog on the current activity and records the user's answer in the privacy
 * settings. The presenter registers itself as an activity listener when it is created. run(),
 * posted to the main handler, replaces any open dialog with a new one, or waits when no usable
 * activity exists. Any activity resume, or destruction of the tracked activity, posts run() again,
 * so the dialog follows the foreground activity. A button tap, or a failure to build the dialog,
 * dismisses it and defers finishConsent, which unregisters the listener, stores consent and resets
 * the consent manager.
 */
package com.cleversolutions.internal.consent

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.PaintDrawable
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes

import com.cleversolutions.ads.android.R
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.services.ActivityListener
import com.cleversolutions.internal.services.CASCore

internal class ConsentPresenter(private var activity: Activity?) : View.OnClickListener,
    Runnable, ActivityListener {

    init {
        // The listener stays registered until finishConsent removes it, so resumes keep re-showing
        // the dialog until the user answers.
        CASCore.instance.activityCallbacks.listeners.add(this)
    }

    private var dialog: Dialog? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.consentAccept -> {
                // Disabling the tapped button stops a second tap from completing twice before the
                // dialog closes.
                v.isEnabled = false
                complete(true)
            }
            R.id.consentDecline -> {
                v.isEnabled = false
                complete(false)
            }
        }
    }

    override fun run() {
        // run() can be posted on every resume, so the old dialog is dismissed first and only one
        // stays open.
        dialog?.dismiss()
        dialog = null
        val activity = activity
        // Nothing is shown with no activity or a finishing one; the next onActivityResumed
        // supplies a host and posts run() again.
        if (activity == null || activity.isFinishing) {
            val service = CASCore.instance
            if (service.isDebugMode)
                Log.d("CAS", "The consent flow is waiting for the Activity.")
        } else {
            try {
                val newDialog = DialogFactory.create(activity)
                populateDialog(newDialog, activity)
                newDialog.show()
                dialog = newDialog
            } catch (e: Throwable) {
                Log.e("CAS", "Create GDPR dialog failed: ${e.javaClass.name}", e)
                // Any error while building or showing the dialog is recorded as consent declined.
                complete(false)
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // A rerun dismisses the dialog on the destroyed activity; if that activity is finishing,
        // nothing new appears until another activity resumes.
        if (activity == this.activity) {
            CASHandler.main(this)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        this.activity = activity
        CASHandler.main(this)
    }

    private fun complete(isAllowed: Boolean) {
        dialog?.dismiss()
        dialog = null

        // The dialog is dismissed at once, but consent is stored later through CASHandler.post
        // rather than inside the click handler.
        CASHandler.post { finishConsent(isAllowed) }
    }

    private fun finishConsent(isAllowed: Boolean) {
        val service = CASCore.instance
        // Unregistering first prevents a later resume from re-presenting an answered dialog.
        service.activityCallbacks.listeners.remove(this)
        service.privacySettings.setUserConsent(isAllowed)
        service.consentManager.reset()
    }

    private fun populateDialog(dialog: Dialog, activity: Activity) {
        val value = TypedValue()
        val hasColor = activity.theme
            ?.resolveAttribute(R.attr.colorPrimary, value, true)
            ?: false
        // Uses the theme's colorPrimary when it resolves, otherwise a fixed fallback color;
        // hasColor also picks the button styling below.
        val color = if (hasColor) value.data else Color.rgb(0x19, 0x76, 0xd2)

        dialog.findViewById<ImageView>(R.id.protectionLogo)?.apply {
            setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }

        dialog.findViewById<TextView>(R.id.consentBody)?.apply {
            val name = activity.packageManager.getApplicationLabel(activity.applicationInfo)
            val html =
                "$name personalizes your advertising experience by showing you ads that our partners believe are more relevant and useful to you. Refer to our <a href=\"${CASCore.instance.consentManager.getPrivacyPolicyUrl()}\">Privacy Policy</a> for details."
            text = Html.fromHtml(html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE)
            // LinkMovementMethod makes the privacy policy anchor in the HTML tappable.
            movementMethod = LinkMovementMethod.getInstance()
            setLinkTextColor(color)
        }

        dialog.findViewById<Button>(R.id.consentAccept)?.apply {
            setOnClickListener(this@ConsentPresenter)
            // A theme color only tints the existing button background. Otherwise the background is
            // replaced by a rounded drawable with a 100 px corner radius.
            if (hasColor) {
                backgroundTintList = ColorStateList.valueOf(color)
            } else {
                val bg = PaintDrawable(color)
                bg.setCornerRadius(100f)
                background = bg
            }
            // Dark colors (luminance under 0.5) get white text. For example, pure black has
            // luminance 0 and gets white.
            setTextColor(if (Color.luminance(color) < 0.5) Color.WHITE else Color.BLACK)
        }

        dialog.findViewById<TextView>(R.id.consentDecline)?.apply {
            setOnClickListener(this@ConsentPresenter)
            // Under the "ccpa" server policy, the decline button uses the do-not-sell string and
            // the third item below mentions sale or sharing.
            if (CASCore.instance.privacySettings.getServerPolicy() == "ccpa") {
                setText(resources.getText(R.string.cas_consent_do_not_sell))
            }
        }

        dialog.findViewById<LinearLayout>(R.id.consentAgrees)?.apply {
            addView(createAgreeItem(activity, "You would like a personalized ad experience", R.drawable.cas_megaphone))
            addView(createAgreeItem(activity, "You help to keep our content free for everyone", R.drawable.cas_heart))
            if (CASCore.instance.privacySettings.getServerPolicy() == "ccpa")
                addView(createAgreeItem(activity, "You authorize the sale or sharing of device information", R.drawable.cas_file))
            else
                addView(createAgreeItem(activity, "You authorize the store or access to device information", R.drawable.cas_file))
        }
    }

    private fun createAgreeItem(context: Context, message: String, @DrawableRes image: Int): TextView {
        val view = TextView(context)
        view.setText(message)
        view.setTextColor(Color.BLACK)
        val scale = context.resources.displayMetrics.density
        // Converts 5 dp to pixels with rounding. At density 2.0 that is 5 × 2 + 0.5 = 10.5, which
        // truncates to 10.
        view.compoundDrawablePadding = (5 * scale + 0.5f).toInt()
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(image, 0, 0, 0)
        return view
    }

}
