/*
 * Reads a Java-serialized map back from bytes and closes streams without throwing, logging any
 * error instead.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import java.io.ByteArrayInputStream
import java.io.Closeable
import java.io.ObjectInputStream

internal object SerializationUtils {

    fun deserializeMap(bytes: ByteArray): Map<String, Any?> {
        var ois: ObjectInputStream? = null
        // A read error, or an object that is not a Map, yields an empty map, so callers cannot
        // tell corrupt bytes from an empty map.
        return try {
            ois = ObjectInputStream(ByteArrayInputStream(bytes))
            (ois.readObject() as? Map<String, Any?>) ?: emptyMap()
        } catch (t: Throwable) {
            logError(t)
            emptyMap()
        } finally {
            // ois stays null if the constructor throws, and closeQuietly then does nothing.
            closeQuietly(ois)
        }
    }

    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ioe: Throwable) {
            logError(ioe)
        }
    }

}

internal fun ByteArray.deserialize(): Map<String, Any?> = SerializationUtils.deserializeMap(this)

internal fun java.io.OutputStream.closeQuietly() = SerializationUtils.closeQuietly(this)
