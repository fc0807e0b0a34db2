/*
 * Opens the screen for the agent left in LastPageAgent.pending and fills the layout from its
 * content. It reports shown on create and closed on destroy, so each opened screen gives its agent
 * that pair of events.
 */
package com.cleversolutions.internal.lastpagead

import android.app.Activity
import android.os.Bundle
import com.cleversolutions.ads.android.R

/**
 * The screen of a full-screen last-page ad: shown when it opens, closed by its button or Back.
 */
class LastPageActivity : Activity() {
    private var agent: LastPageAgent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a pending agent the screen closes at once and reports nothing.
        val agent = LastPageAgent.pending ?: return finish()
        // Cleared so that a later screen cannot take the same agent.
        LastPageAgent.pending = null
        this.agent = agent
        setContentView(R.layout.cas_last_page_ad)
        findViewById<android.view.View>(R.id.lastPageContent)?.bindLastPage(agent.content, agent)
        findViewById<android.view.View>(R.id.lastPageClose)?.setOnClickListener { finish() }
        agent.onAdShown()
    }

    override fun onDestroy() {
        agent?.onAdClosed()
        agent = null
        super.onDestroy()
    }
}
