/*
 * Runs a Vungle bid for one placement and later creates the agent that shows the winning ad. bid
 * checks connectivity, fetches a bid token from the Vungle SDK and rejects empty or short tokens.
 * It then builds an OpenRTB-style JSON request under a fresh auction id and POSTs it to the bid
 * endpoint. Responses go through updateBid before the base class handles them. initAgent turns the
 * stored adMarkup into a banner or fullscreen agent according to type.
 */
package com.cleversolutions.adapters.vungle

import com.cleversolutions.adapters.VungleAdapter
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.services.CASCore
import com.vungle.warren.Vungle
import java.util.UUID
import org.json.JSONObject
import org.json.JSONStringer

internal class VungleBiddingUnit(
    type: Int, data: MediationInfo,
    private val placementId: String,
    private val adapter: VungleAdapter,
) : BiddingUnit(type, data) {

    override fun bid(request: BidRequest) {
        // When offline, the bid fails with code 2 before the SDK is asked for a token.
        if (!CASHandler.isNetworkConnected()) {
            onBidRequestFailed(BiddingError(2, "Not connection"))
            return
        }
        val token = Vungle.getAvailableBidTokens(
            request.context,
            placementId,
            0
        )
        // Tokens under 10 characters are rejected. For example, a 9-character token fails as
        // invalid, while a 10-character one is sent.
        when {
            token.isNullOrEmpty() -> {
                onBidRequestFailed("Bid token is empty")
                return
            }
            token.length < 10 -> {
                onBidRequestFailed("Bid token is invalid")
                return
            }
            else -> {
                // Valid data
            }
        }

        // A new id for each bid, used both as the request id and as the id of its single
        // impression.
        auctionId = UUID.randomUUID().toString()

        // Build the bid request
        val stringer = JSONStringer().run {
            `object`()
            key("id").value(auctionId)
            // imp holds exactly one impression object, opened on the next line and closed after
            // the banner or video block.
            key("imp").array()
            `object`()
            key("id").value(auctionId)
            key("tagid").value(placementId)
            key("displaymanager").value("Vungle")
            key("displaymanagerver").value(adapter.requiredVersion)
            request.appendImpInfo(this)

            // The two endObject calls below close vungle and ext, leaving the impression object
            // open for the format block.
            key("ext").`object`()
            key("vungle").`object`()
            key("bid_token").value(token)
            endObject()
            endObject()

            // Type 1 sends a banner of the unit's size. Other types send a skippable video of at
            // most 60 seconds.
            if (type == 1) {
                // For type 1, adSize must be set; the banner's width and height come from it.
                val size = adSize!!
                key("banner").`object`()
                key("w").value(size.width)
                key("h").value(size.height)
                key("topframe").value(1)
                key("ext").`object`()
                key("placementtype").value("banner")
                key("playableonly").value(false)
                key("allowscustomclosebutton").value(false)
                endObject()
                key("btype").array()
                value(4)
                endArray()
                key("battr").array()
                value(1)
                value(2)
                endArray()
            } else {
                // The video size is the device screen in pixels, for example 1080 by 2340 on such
                // a display.
                val displayMetrics = request.context.resources.displayMetrics
                key("video").`object`()
                key("w").value(displayMetrics.widthPixels)
                key("h").value(displayMetrics.heightPixels)
                key("mimes").array()
                value("video/mp4")
                endArray()
                key("protocols").array()
                value(2)
                value(5)
                endArray()
                key("skip").value(1)
                key("skipmin").value(6)
                key("skipafter").value(5)
                key("minduration").value(0)
                key("maxduration").value(60)
                key("linearity").value(1)
                key("minbitrate").value(250)
                key("maxbitrate").value(9999)
                key("boxingallowed").value(1)
                key("playbackmethod").array()
                value(1)
                value(2)
                value(3)
                value(4)
                endArray()
                key("delivery").array()
                value(2)
                endArray()
                key("pos").value(7)
            }
            // Closes the banner or video object, then the impression, then the imp array.
            endObject()
            endObject()
            endArray()

            key("app").`object`()
            key("id").value(adapter.appID)
            key("publisher").`object`()
            key("id").value(adapter.publisherId)
            endObject()
            request.appendAppInfo(this)
            endObject()
            key("device").`object`()
            request.appendDeviceInfo(this)
            endObject()
            key("regs").`object`()
            request.appendRegsInfo(this)
            endObject()
            key("user").`object`()
            request.appendUserInfo(this)
            endObject()
            key("at").value(1)
            request.appendBodyInfo(this)

            // Closes the root object, so the stringer holds one complete request.
            endObject()
        }

        // The adapter's endpoint id is appended to the bid path: the "vungle_bid_url" extra, else
        // the fixed one.
        val endPoint = (CASCore.getMetadata("vungle_bid_url") ?: "https://rtb.ads.vungle.com/bid/t/") + adapter.endPointId
        processPOSTRequest(endPoint, stringer.toString())
    }

    override fun initAgent(): MediationAgent {
        // Throws if no adMarkup is stored.
        val adMarkup = adMarkup!!
        // Type 1 gives a banner agent, types 2 and 4 give a fullscreen agent, and any other type
        // throws.
        return when (type) {
            1 -> VungleBannerAgent(placementId, adMarkup)
            2,
            4 -> VungleFullscreenAgent(placementId, adMarkup)
            else -> throw NotImplementedError()
        }
    }

    override fun onBidResponse(response: JSONObject) {
        updateBid(response)
        super.onBidResponse(response)
    }
}
