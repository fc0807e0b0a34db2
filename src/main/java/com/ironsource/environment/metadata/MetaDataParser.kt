package com.ironsource.environment.metadata

import org.json.JSONObject

/**
 * Parses the "md" metadata: GlobalDataReader gives every meta-data value as a string, and the
 * parser turns "true"/"false" and numbers back into typed values.
 */
object MetaDataParser {

    /**
     * @return a new object with typed values, or null for null input
     */
    @JvmStatic
    fun parse(metaData: JSONObject?): JSONObject? {
        if (metaData == null) return null
        val result = JSONObject()
        for (key in metaData.keys()) {
            val raw = metaData.optString(key)
            val value: Any = when {
                raw == "true" || raw == "false" -> raw.toBoolean()
                else -> raw.toLongOrNull() ?: raw.toDoubleOrNull() ?: raw
            }
            result.put(key, value)
        }
        return result
    }
}
