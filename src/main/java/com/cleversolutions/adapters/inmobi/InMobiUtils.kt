/*
 * Shared helpers that map InMobi request statuses onto BiddingError codes and build the privacy
 * extras attached to banner and interstitial requests.
 */
package com.cleversolutions.adapters.inmobi

import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.mediation.MediationAgent
import com.inmobi.ads.InMobiAdRequestStatus

object InMobiUtils {

    /**
     * Statuses are grouped as follows: setup or configuration problems get code 6, network,
     * timeout and repeated-call problems get 2, NO_FILL or a null status get 3 with a fixed "No
     * Fill" message, and anything else gets 0 with the SDK message. For example, REQUEST_TIMED_OUT
     * gives code 2. The other branches are reached only when statusCode is non-null, so error is
     * non-null there.
     */
    fun toBiddingError(error: InMobiAdRequestStatus?): BiddingError {
        return when (error?.statusCode) {
            InMobiAdRequestStatus.StatusCode.REQUEST_INVALID,
            InMobiAdRequestStatus.StatusCode.MISSING_REQUIRED_DEPENDENCIES,
            InMobiAdRequestStatus.StatusCode.MONETIZATION_DISABLED,
            InMobiAdRequestStatus.StatusCode.CONFIGURATION_ERROR
            -> BiddingError(6, error!!.message, null)

            InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE,
            InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT,
            InMobiAdRequestStatus.StatusCode.LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING,
            InMobiAdRequestStatus.StatusCode.GET_SIGNALS_CALLED_WHILE_LOADING,
            InMobiAdRequestStatus.StatusCode.REPETITIVE_LOAD,
            InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST
            -> BiddingError(2, error!!.message, null)

            InMobiAdRequestStatus.StatusCode.NO_FILL,
            null
            -> BiddingError(3, "No Fill", null)

            else -> BiddingError(0, error!!.message, null)
        }
    }

    /**
     * A key is added only when the privacy setting returns non-null, with true as "1" and false as
     * "0". For example, COPPA true and CCPA unknown gives {"coppa": "1"}. Any throw is logged on
     * the agent and null is returned in place of the map.
     */
    fun buildExtras(agent: MediationAgent): HashMap<String, String>? {
        try {
            val extras = HashMap<String, String>()

            agent.privacySettings.isAppliesCOPPA("InMobi")?.let { coppa ->
                extras["coppa"] = if (coppa) "1" else "0"
            }

            agent.privacySettings.isOutSaleCCPA("InMobi")?.let { doNotSell ->
                extras["do_not_sell"] = if (doNotSell) "1" else "0"
            }

            return extras
        } catch (e: Throwable) {
            agent.warning(e.toString())
        }
        return null
    }
}
