package com.ironsource.environment.events

import com.ironsource.mediationsdk.GlobalDataReader
import org.json.JSONException
import org.json.JSONObject

/**
 *  This class reads all the information available in the EventsKeys class
 */
class EventsDataReader {

    private val keys: ArrayList<String>
    private val globalDataReader: GlobalDataReader

    init {
        // The key list is a snapshot taken when the reader is built.
        keys = ArrayList<String>(EventsKeys().allKeys)
        globalDataReader = GlobalDataReader()
    }

    /**
     *  Here we get all the info for the keys in EventsKeys
     * @return  the json object with the data of the events Data
     */
    @Throws(JSONException::class)
    fun read(): JSONObject? {
        // The result is returned unchanged, with no metadata parsing, unlike AuctionDataReader.
        return globalDataReader.getDataByKeys(keys)
    }
}
