/*
 * Holds one HTTP result: the status, the headers, the raw body and the error if the call failed.
 */
package com.cleversolutions.internal.services

import okhttp3.Headers
import org.json.JSONObject
import org.json.JSONTokener

internal class HttpResponse(
    val statusCode: Int,
    val headers: Headers = Headers.Builder().build(),
    val body: ByteArray? = null,
    val error: Throwable? = null
) {
    fun parseJsonBody(): JSONObject? {
        val data = body ?: return null
        return try {
            // An empty body gives an empty object, a top-level non-object value such as [1,2] is
            // wrapped as {"data":[1,2]}, and malformed text gives null.
            if (data.isEmpty()) JSONObject() else {
                val json = JSONTokener(String(data, Charsets.UTF_8)).nextValue()
                json as? JSONObject ?: JSONObject().put("data", json)
            }
        } catch (e: Throwable) {
            null
        }
    }
}
