/*
 * Makes one blocking JSON request on the calling thread and turns every outcome into a Result. The
 * connection is closed whatever happens. A socket timeout becomes HttpError.TimeoutError, and any
 * other exception, including a non-2xx status or an unreadable reply, is returned as the failure
 * itself.
 */
package com.appodeal.ads.network

import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL

object HttpClient {

    /**
     * Only POST exists, and its name becomes the HTTP request method.
     */
    enum class Method { POST }

    object Json {

        /**
         * Sends [body] as JSON and parses the reply; a status outside 2xx, a reply [parse] can't
         * read, or an I/O error is a failure.
         */
        fun enqueue(
            method: Method,
            url: String,
            body: ByteArray,
            parse: (ByteArray?) -> JSONObject?,
            timeoutMillis: Long
        ): Result<JSONObject> = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method.name
                // The same limit applies to connecting and to each read, so a whole call can take
                // longer than timeoutMillis.
                connection.connectTimeout = timeoutMillis.toInt()
                connection.readTimeout = timeoutMillis.toInt()
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body) }
                val code = connection.responseCode
                // For example, 204 passes, while 404 fails with "HTTP 404".
                if (code !in 200..299) throw IOException("HTTP $code")
                // A null from parse is a failure, so a successful Result always holds a
                // JSONObject.
                val json = parse(connection.inputStream.use { it.readBytes() }) ?: throw IOException("empty reply")
                Result.success(json)
            } finally {
                connection.disconnect()
            }
        } catch (e: SocketTimeoutException) {
            Result.failure(HttpError.TimeoutError)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

sealed class HttpError : Exception() {
    object TimeoutError : HttpError()
}
