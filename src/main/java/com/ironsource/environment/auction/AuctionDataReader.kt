package com.ironsource.environment.auction

import com.ironsource.environment.metadata.MetaDataParser
import com.ironsource.mediationsdk.GlobalDataReader
import org.json.JSONException
import org.json.JSONObject

/**
 * This class handles the read of the Auction Data
 */
class AuctionDataReader {

    private val keys: ArrayList<String>
    private val globalDataReader: GlobalDataReader

    init {
        // The keys are copied once at construction.
        keys = ArrayList<String>(AuctionKeys().allKeys)
        globalDataReader = GlobalDataReader()
    }

    /**
     * Function to get the information of the keys in AuctionKeys for auction data and
     * if there is, parse the meta data.
     * @return the json object with the auction data
     */
    @Throws(JSONException::class)
    fun read(): JSONObject? {
        val auctionData = globalDataReader.getDataByKeys(keys)
        // "md" is replaced only when the parser returns a result. Otherwise the raw value stays in
        // the output.
        val metaData = MetaDataParser.parse(auctionData.optJSONObject("md"))
        if (metaData != null) {
            auctionData.put("md", metaData)
        }
        return auctionData
    }
}
