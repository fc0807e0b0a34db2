/*
 * Checks how a response body becomes a JSON object: null gives null, empty gives {}, an object
 * passes as is, an array or string is wrapped under "data", and truncated JSON gives null.
 */
package com.cleversolutions.internal.services

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpResponseTest {

    private fun parse(body: String?) = HttpResponse(200, body = body?.toByteArray()).parseJsonBody()?.toString()

    @Test
    fun parseJsonBodyRules() {
        assertNull(parse(null))
        assertEquals("{}", parse(""))
        assertEquals("{\"a\":1}", parse("{\"a\":1}"))
        assertEquals("{\"data\":[1,2]}", parse("[1,2]"))
        assertEquals("{\"data\":\"text\"}", parse("\"text\""))
        assertNull(parse("{\"a\":"))
    }
}
