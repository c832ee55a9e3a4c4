/*
 * Persists analytics event payloads as Java-serialized map blobs in an "events" SQLite table, and
 * holds them in an in-memory list until open() has obtained a writable database. Adding events,
 * reading them and, once the database is open, asking for the size first flush that list into the
 * table, so queued events get lower ids than later ones. Reads return the newest rows first, by
 * descending id. Callers then pass those ids back to removeEvents to delete the rows.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.appodeal.ads.services.stack_analytics.StackAnalyticsService
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import java.io.OutputStream

internal class SQLiteEventStore: EventStore {

    private var database: SQLiteDatabase? = null
    /**
     * Events received while the database is closed, kept in arrival order until the next add, read
     * or size call after open() drains them into the table.
     */
    private val pendingEvents = mutableListOf<EventPayload>()
    /**
     * The order matters: queryEventsFromSQLiteDatabase reads id at cursor index 0 and data at
     * index 1.
     */
    private val columns = arrayOf("id", "data")

    /**
     * Delete the events with the given [eventIdsToDelete].
     */
    override fun removeEvents(eventIdsToDelete: ArrayList<Long>): Boolean {
        if (eventIdsToDelete.isEmpty()) {
            return false
        }
        var count = -1
        database?.let { db ->
            if (isDatabaseOpen()) {
                // The ids are joined into a literal IN list, so [3, 7] gives "id in (3,7)".
                count = db.delete("events", "id in (${eventIdsToDelete.joinToString(",")})", null)
            }
        }
        "remove - counts: $count".logDebug()
        // True only if every id matched a row; a closed database leaves count at -1, so the result
        // is false.
        return count == eventIdsToDelete.size
    }

    /**
     * Stores an event, or queues it until the database is open.
     */
    override fun addEvent(eventPayload: EventPayload) {
        if (!isDatabaseOpen()) {
            synchronized(this) {
                pendingEvents.add(eventPayload)
            }
        } else {
            // Flushing first keeps queued events ahead of this one in id order.
            flushPendingEvents()
            insertEvent(eventPayload)
        }
    }

    /**
     * Dumps up to [limit] most recent events
     */
    override fun getRequestEvents(limit: Long): List<RequestEvent> {
        if (!isDatabaseOpen()) {
            return listOf()
        }
        flushPendingEvents()
        val eventsList = mutableListOf<RequestEvent>()
        // The limit travels inside the orderBy string, so a limit of 50 returns the 50 highest
        // ids.
        queryEventsFromSQLiteDatabase("id DESC LIMIT $limit").forEach {
            val eventId = it["id"] as Long?
            if (eventId == null) {
                "getRequestEvents - unable to get ID of an event extracted from the database.".logDebug()
                // Rows without an id are skipped instead of failing the whole read.
                return@forEach
            }
            @Suppress("UNCHECKED_CAST")
            val eventPayload = (it["data"] as? Map<String, Any>)?.let {
                EventPayload(it)
            } ?: return@forEach
            eventsList.add(RequestEvent(eventId, eventPayload))
        }
        return eventsList
    }

    /**
     * Initialize SQLite database.
     */
    override fun open(context: Context, completionHandler: CheckStorageTask) {
        if (!isDatabaseOpen()) {
            database = EventDatabaseHelper(context).writableDatabase
            database?.let {
                it.enableWriteAheadLogging()
                "create - database: ${it.path}".logDebug()
            }
            // The handler runs only when this call opened the database; calling open() while it is
            // already open does nothing.
            completionHandler.invoke()
        }
    }

    /**
     * Delete all stored and pending events.
     */
    override fun removeAllEvents(): Boolean {
        "removeAllEvents".logDebug()
        var count = -1
        if (isDatabaseOpen()) {
            database?.apply {
                count = delete("events", null, null)
            }
        } else {
            "removeAllEvents - database is not open.".logDebug()
        }
        // Queued events count as removed: with the database closed and 2 queued, count is -1 + 2 =
        // 1 and the result is true; closed with none queued gives -1 and false.
        count += pendingEvents.size
        pendingEvents.clear()
        return count >= 0
    }

    override fun size(): Long {
        return if (isDatabaseOpen()) {
            flushPendingEvents()
            // The assertion holds because isDatabaseOpen() just returned true, which requires a
            // non-null database.
            DatabaseUtils.queryNumEntries(database!!, "events")
        } else {
            pendingEvents.size.toLong()
        }
    }

    /**
     * Writes the payload's map with an ObjectOutputStream and inserts the bytes into the data
     * column; if serialization throws, an empty blob is still inserted. Does nothing while the
     * database is closed.
     */
    fun insertEvent(eventPayload: StorableEvent) {
        var id: Long = -1
        if (isDatabaseOpen()) {
            var out: OutputStream? = null
            val data: ByteArray = try {
                val bos = ByteArrayOutputStream()
                out = bos
                val objectOut = ObjectOutputStream(bos)
                // out tracks the outermost stream built so far, so finally closes the object
                // stream if it exists and otherwise the byte stream.
                out = objectOut
                objectOut.writeObject(eventPayload.toMap())
                bos.toByteArray()
            } catch (e: Throwable) {
                e.logDebug()
                ByteArray(0)
            } finally {
                out?.closeQuietly()
            }
            val values = ContentValues(1)
            values.put("data", data)
            database?.let {
                id = it.insert("events", null, values)
            }
        }
        "insert - id: $id".logDebug()
    }
    /**
     * Core method to run query on database.
     */
    private fun queryEventsFromSQLiteDatabase(order: String): MutableList<MutableMap<*, *>> {
        val returnList: MutableList<MutableMap<*, *>> = mutableListOf()
        try {
            if (isDatabaseOpen()) {
                database?.query("events", columns, null, null, null, null, order)?.apply {
                    moveToFirst()
                    while (!isAfterLast) {
                        val map: MutableMap<Any?, Any?> = HashMap()
                        map["id"] = getLong(0)
                        map["data"] = getBlob(1).deserialize()
                        moveToNext()
                        returnList.add(map)
                    }
                    close()
                }
            }
        } catch (ex: Throwable) {
            // Any failure while querying leaves returnList with only the rows read before it.
            ex.logDebug()
        }

        return returnList
    }

    fun flushPendingEvents() {
        if (isDatabaseOpen() && pendingEvents.size > 0) {
            // The queue is drained under the lock and cleared after all inserts, so each queued
            // event is written once.
            synchronized(this) {
                pendingEvents.forEach {
                    insertEvent(it)
                }
                pendingEvents.clear()
            }
        }
    }

    fun isDatabaseOpen(): Boolean {
        // A null database counts as closed.
        return database?.isOpen ?: false
    }
}

private fun String.logDebug() {
    StackAnalyticsService.log("Event", "SQLiteEventStore", this)
}

private fun Throwable.logDebug() {
    Log.d("StackAnalytics", "Exception", this)
}
