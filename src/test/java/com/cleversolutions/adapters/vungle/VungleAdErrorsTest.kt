/*
 * Passes a series of Vungle exceptions, and null, to reportLoadError, each time on a fresh
 * fullscreen agent. For each one it checks the resulting code and message pair, and whether a new
 * request is allowed at once. Codes not in the table, such as 99, give 0 with "Unknown error", the
 * same as null.
 */
package com.cleversolutions.adapters.vungle

import com.cleversolutions.internal.idle
import com.vungle.warren.error.VungleException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VungleAdErrorsTest {

    @Test
    fun loadErrorsMapToAdErrors() {
        // The configuration error expects the exception's own localized message, not fixed text.
        val config = VungleException(3)
        val cases = listOf(
            null to (0 to "Unknown error"), VungleException(1) to (3 to "No Fill"),
            config to (6 to config.localizedMessage), VungleException(4) to (1001 to "Ad Expired"),
            VungleException(9) to (0 to "Not initialized"), VungleException(33) to (2 to "No connection"),
            VungleException(22) to (2 to "Server error"), VungleException(31) to (0 to "WebView Error"),
            VungleException(99) to (0 to "Unknown error")
        )
        for ((error, expected) in cases) {
            val agent = VungleFullscreenAgent("p", null)
            reportLoadError(agent, error)
            idle(1)
            // The assertion message names the exception's code through b(), or null for the null
            // case, so a failure shows which row broke.
            assertEquals("code ${error?.b()}", expected, agent.errorCode to agent.error)
            // Only an expired ad may be requested again at once.
            assertEquals("code ${error?.b()}", error?.b() == 4, agent.isRequestAllowed)
        }
    }
}
