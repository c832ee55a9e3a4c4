/*
 * Tests the stack-analytics event pipeline against a local HttpServer that records each request
 * body as JSON and answers with a status the test can change. Stored events are counted as rows of
 * the events table through a fresh EventDatabaseHelper. The first test checks the level filter,
 * that rows build up until a post, that they stay when the server fails and that they go once a
 * post succeeds. The second test checks that a fresh EventDatabase, given only a url, clears rows
 * already stored.
 */
package com.appodeal.ads.services

import android.app.Application
import android.content.ContentValues
import android.database.DatabaseUtils
import com.appodeal.ads.await
import com.appodeal.ads.modules.common.internal.data.ApplicationData
import com.appodeal.ads.modules.common.internal.data.UserPersonalData
import com.appodeal.ads.modules.common.internal.log.LogEvent
import com.appodeal.ads.services.stack_analytics.event_service.EventDatabaseHelper
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StackAnalyticsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Thread-safe because the server's handler threads add to it while the test reads it.
     */
    private val bodies = CopyOnWriteArrayList<JSONObject>()
    /**
     * Volatile so that a status set on the test thread is seen by the server's handler thread.
     */
    @Volatile private var status = 200
    /**
     * Port 0 lets the system choose a free port; url reads it back from the bound address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val url get() = "http://127.0.0.1:${server.address.port}/events"

    @Before
    fun start() {
        server.createContext("/") { ex ->
            bodies.add(JSONObject(String(ex.requestBody.readBytes())))
            // The declared length of 2 matches the "{}" body written next.
            ex.sendResponseHeaders(status, 2)
            ex.responseBody.use { it.write("{}".toByteArray()) }
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Counts rows with a new helper each time; use closes the database after every count.
     */
    private fun rows() = EventDatabaseHelper(app).readableDatabase.use { DatabaseUtils.queryNumEntries(it, "events") }

    /**
     * log suspends, so each call blocks until the event has been handed over.
     */
    private fun log(event: String, level: String) = runBlocking {
        StackAnalyticsServices.getStackAnalytics().log(LogEvent("key", event, null, level))
    }

    @Test
    fun eventsAtTheLevelAreStoredAndPostedPastTheReportSize() {
        StackAnalyticsServices.getStackAnalyticsConfig().also {
            it.url = url
            // With a report size of 2 and no interval, the test expects the third event to trigger
            // a post.
            it.reportSize = 2
            it.reportIntervalMillis = 0
            it.logLevel = "debug"
        }
        StackAnalyticsServices.getStackAnalytics().initialize(app, ApplicationData("app-key"), UserPersonalData())
        // Below the debug level, so no row may be stored; otherwise the count after e1 would be 2
        // and the wait for 1 would time out.
        log("too verbose", "verbose")
        log("e1", "debug")
        await { rows() == 1L }
        log("e2", "debug")
        await { rows() == 2L }
        // past the report size: the server refuses, so the rows stay
        status = 500
        log("e3", "debug")
        await { bodies.size == 1 }
        // Gives the failed post time to settle, then checks that all three rows are still there.
        Thread.sleep(300)
        assertEquals(3L, rows())
        status = 200
        log("e4", "debug")
        // With four rows stored, the successful post sends two events, e4 then e3 (newest first),
        // and leaves two rows.
        await { rows() == 2L }
        // The second body is the post made after the server went back to 200.
        val body = bodies[1]
        val events = body.getJSONArray("events")
        assertEquals(listOf("e4", "e3"), (0 until events.length()).map { events.getJSONObject(it).getString("event") })
        assertEquals("debug", events.getJSONObject(0).getString("log_level"))
        assertEquals("app-key", body.getJSONObject("appodeal").getString("app_key"))
        assertEquals(app.packageName, body.getJSONObject("appodeal").getString("package"))
    }

    @Test
    fun atLevelNoneTheStoredEventsAreDropped() {
        // Inserts a row directly, with empty data, so that an event is already stored before the
        // service starts.
        EventDatabaseHelper(app).writableDatabase.use {
            it.insert("events", null, ContentValues().apply { put("data", ByteArray(0)) })
        }
        assertEquals(1L, rows())
        EventDatabase().also { it.url = url }.initialize(app, ApplicationData("app-key"), UserPersonalData())
        await { rows() == 0L }
    }
}
