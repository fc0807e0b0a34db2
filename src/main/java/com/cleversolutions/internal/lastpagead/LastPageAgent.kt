/*
 * Serves the app's own last-page content as a mediation agent that loads instantly. showAd leaves
 * the agent in the static pending slot and starts LastPageActivity, which takes it from there.
 * bindLastPage fills any last-page layout and turns a tap into a click report plus a view intent.
 * This agent and LastPageBannerAgent both build their network info through lastPageInfo.
 */
package com.cleversolutions.internal.lastpagead

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.android.R
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.AdRequestData
import com.cleversolutions.internal.services.CASCore

/**
 * Shows the app's last-page ad full screen in [LastPageActivity].
 */
internal class LastPageAgent(val content: LastPageAdContent, settings: AdRequestData) : MediationAgent() {

    init {
        initUnit(null, 2, lastPageInfo(settings), 0.0, null)
    }

    /**
     * The content is already at hand, so a request reports loaded at once.
     */
    override fun requestAd() = onAdLoaded()

    override fun showAd() {
        // Falls back to the agent's own context when no Activity is known.
        val context = contextService.activityOrNull ?: context
        val intent = Intent(context, LastPageActivity::class.java)
        // Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Set before startActivity so that LastPageActivity.onCreate finds it.
        pending = this
        context.startActivity(intent)
    }

    companion object {
        /**
         * The agent whose screen is being opened.
         */
        var pending: LastPageAgent? = null
    }
}

/**
 * The identifier is the first last-page id, or null when the list is empty.
 */
internal fun lastPageInfo(settings: AdRequestData) =
    MediationInfo("LastPage", settings.lastPageIds.firstOrNull(), null)

/**
 * Fills the views of a last-page layout; a tap anywhere opens the destination URL.
 */
internal fun View.bindLastPage(content: LastPageAdContent, agent: MediationAgent) {
    findViewById<TextView>(R.id.lastPageHeadline)?.text = content.headline
    findViewById<TextView>(R.id.lastPageText)?.text = content.adText
    // Picasso takes its targets on the main thread only.
    CASHandler.main {
        val picasso = CASCore.picasso
        findViewById<ImageView>(R.id.lastPageImage)?.let {
            // An empty URL goes in as null, because Picasso rejects an empty path but shows the
            // placeholder for null.
            picasso.load(content.imageURL.ifEmpty { null }).placeholder(R.drawable.cas_lastpage_image)
                .error(R.drawable.cas_lastpage_image).into(it)
        }
        findViewById<ImageView>(R.id.lastPageIcon)?.let {
            picasso.load(content.iconURL.ifEmpty { null }).placeholder(R.drawable.cas_lastpage_icon)
                .error(R.drawable.cas_lastpage_icon).into(it)
        }
    }
    setOnClickListener {
        // Counted as a click even when no app can open the URL.
        agent.onAdClicked()
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(content.destinationURL))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: Throwable) {
            agent.warning("Open destination failed: $e")
        }
    }
}
