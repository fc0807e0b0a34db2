/*
 * Runs one HTTP request through OkHttp on the IO thread and delivers the result on CASHandler.
 * enqueue posts the task with postIO. run builds and executes the request, wraps the status,
 * headers and body, or the thrown error, into an HttpResponse, and then posts a second task that
 * carries only that response. That second task's run passes the response to the ResponseCallback
 * and, for bid requests, parses the body as JSON for the BiddingResponseListener.
 */
package com.cleversolutions.internal.services

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.basement.CASHandler
import okhttp3.Request

internal class BidRequestTask : Runnable {

    private val requestBuilder: Request.Builder?
    private val response: HttpResponse?
    private val callback: ResponseCallback?
    private val bidListener: BiddingResponseListener?

    constructor(
        builder: Request.Builder,
        callback: ResponseCallback
    ) {
        // Plain requests get only the charset and language headers.
        requestBuilder = builder
            .header("Accept-Charset", "UTF-8")
            .header("Accept-Language", "en-US")
        response = null
        this.callback = callback
        bidListener = null
    }

    constructor(
        builder: Request.Builder,
        bidCallback: BiddingResponseListener,
        callback: ResponseCallback,
    ) {
        // Bid requests also get the OpenRTB version header and a user agent of "CAS/" followed by
        // the SDK version.
        requestBuilder = builder
            .header("Accept-Charset", "UTF-8")
            .header("Accept-Language", "en-US")
            .header("x-openrtb-version", "2.5")
            .header("User-Agent", StringBuilder("CAS/").append(CAS.SDKVersion).toString())
        response = null
        this.callback = callback
        bidListener = bidCallback
    }

    private constructor(
        request: Request.Builder?,
        response: HttpResponse?,
        callback: ResponseCallback?,
        bidListener: BiddingResponseListener?,
    ) {
        requestBuilder = request
        this.response = response
        this.callback = callback
        this.bidListener = bidListener
    }

    override fun run() {
        // A task that holds a response only delivers: the callback first, then the bid listener.
        // It never sends a request.
        response?.let {
            callback?.onReceiveHttpResponse(it)
            bidListener?.let { listener ->
                val json = it.parseJsonBody()
                // A null result, from a missing or unparsable body, becomes a BiddingError; a 500
                // with a non-JSON body and no error gives BiddingError(500, "null").
                if (json != null)
                    listener.onBidResponse(json)
                else
                    listener.onBidRequestFailed(
                        BiddingError(
                            it.statusCode,
                            it.error.toString()
                        )
                    )
            }
            return
        }
        val builder = requestBuilder ?: return
        var request = builder.build()
        // When request.body is non-null, JSON content headers are added and the request rebuilt.
        if (request.body != null) {
            builder
                .header("Content-Type", "application/json; charset=utf-8")
                .header("Accept", "application/json")
            request = builder.build()
        }
        val call = CASCore.instance.httpClient.newCall(request)
        // Declared outside runCatching so that a failure after the response arrives, such as while
        // reading the body, still reports the real code; a failure before any response leaves 0.
        var statusCode = 0
        val httpResponse = runCatching {
            call.execute().use { response ->
                statusCode = response.code
                val headers = response.headers
                // 204 and 304 carry no body, so an empty array is stored, and parseJsonBody turns
                // it into an empty JSONObject.
                if (statusCode == 204 || statusCode == 304) {
                    HttpResponse(statusCode, headers, ByteArray(0))
                } else {
                    HttpResponse(statusCode, headers, response.body?.bytes())
                }
            }
        }.getOrElse { HttpResponse(statusCode, error = it) }
        // Handing the result back through CASHandler.post makes the callbacks run there instead of
        // on the IO thread.
        CASHandler.post(BidRequestTask(null, httpResponse, callback, bidListener))
    }

    fun enqueue() {
        try {
            // A task with no builder, which is a delivery-phase task, is never posted.
            requestBuilder?.let {
                CASHandler.postIO(this)
            }
        } catch (e: Throwable) {
            // If posting throws, the failure is delivered at once on the calling thread as a
            // status-0 response.
            BidRequestTask(null, HttpResponse(0, error = e), callback, bidListener).run()
        }
    }

    internal interface ResponseCallback {
        fun onReceiveHttpResponse(response: HttpResponse)
    }
}
