/*
 * Sends a batch of events as one JSON POST to the given URL and returns the parsed JSON reply as a
 * Result.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import com.appodeal.ads.ext.asFailure
import com.appodeal.ads.ext.jsonObject
import com.appodeal.ads.network.HttpClient
import com.appodeal.ads.network.HttpError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

internal class ReportRequest(
    private val url: String,
    private val dataProvider: RequestData
) {
    private val method = HttpClient.Method.POST
    private val json = HttpClient.Json
    private val timeoutMillis = 20_000L

    suspend fun sendEvents(events: List<RequestEvent>): Result<JSONObject> =
        withContext(Dispatchers.IO) {
            // One 20-second limit covers both building the body and the HTTP call. If it expires,
            // withTimeoutOrNull yields null and the result becomes a TimeoutError failure.
            val result = withTimeoutOrNull(timeoutMillis) {
                val payload = jsonObject(RequestJsonBuilder(events, dataProvider)).toString()
                // A null response body maps to a null JSONObject, not to an error.
                json.enqueue(method, url, payload.toByteArray(), { body -> body?.let { b -> JSONObject(String(b)) } }, timeoutMillis)
            }
            result ?: HttpError.TimeoutError.asFailure()
        }
}
