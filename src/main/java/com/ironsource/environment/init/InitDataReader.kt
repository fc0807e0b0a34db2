package com.ironsource.environment.init

import com.ironsource.mediationsdk.GlobalDataReader
import org.json.JSONException
import org.json.JSONObject

/**
 * This class retrieve the INIT data (All the keys in the InitKeys)
 */
class InitDataReader {

    private val keys: ArrayList<String>
    private val globalDataReader: GlobalDataReader

    init {
        // The key list is copied once, so every read uses the same InitKeys set.
        keys = ArrayList<String>(InitKeys().allKeys)
        globalDataReader = GlobalDataReader()
    }

    /**
     *  This function passes the keys obtain in the array list 'keys' to the method
     *  getDataByKeys from the class GlobalDataReader so we can get all the data in respect of
     *  the keys in InitKeys
     * @return the json object with the data of the init keys
     */
    @Throws(JSONException::class)
    fun read(): JSONObject? {
        // Data comes straight from GlobalDataReader and is not post-processed.
        return globalDataReader.getDataByKeys(keys)
    }
}
