/*
 * Exercises the ad SDK's context tracking and session handling under Robolectric, driving real
 * activities through Robolectric's activity controllers. Before each test, the application is
 * handed to ContextSynchronizer, and the provider holder and session code then read it from there.
 * The tests check the application context and the resumed activity that the activity provider
 * tracks, and the lifecycle states its state flow emits. They also check how the session manager,
 * both through its proxy and directly, opens, keeps and rolls sessions as an activity pauses and
 * resumes, and how AdNetworkInitState builds its items. Asynchronous conditions are polled through
 * await, which idles the main looper between tries.
 */
package com.appodeal.ads

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import android.os.Looper
import com.appodeal.ads.context.ActivityProviderImpl
import com.appodeal.ads.context.ContextSynchronizer
import com.appodeal.ads.context.ProviderHolder
import com.appodeal.ads.initializing.AdNetworkAdapter
import com.appodeal.ads.initializing.AdNetworkInitState
import com.appodeal.ads.modules.common.internal.context.ActivityProvider.State
import com.appodeal.ads.storage.KeyValueStorage
import com.appodeal.ads.utils.session.Session
import com.appodeal.ads.utils.session.SessionManagerImpl
import com.appodeal.ads.utils.session.SessionManagerImpl.SessionStartState
import com.appodeal.ads.utils.session.SessionManagerProxy
import com.appodeal.ads.utils.session.SessionStorage
import com.appodeal.ads.utils.session.SessionStoreImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContextAndSessionTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test; the first test checks that ProviderHolder then hands out this same
     * application instance.
     */
    @Before
    fun setContext() = ContextSynchronizer.setApplicationContext(app)

    /**
     * Blocks for the first value of the provider's state flow, which the tests take as the latest
     * lifecycle state; runBlocking is needed because first() suspends.
     */
    private fun lastState() = runBlocking { ActivityProviderImpl.stateFlow.first() }

    @Test
    fun theContextAndTheResumedActivityAreTracked() {
        assertSame(app, ProviderHolder.getInstance().applicationContext)
        // setup() creates, starts and resumes each activity, so b, resumed last, must be the
        // current one.
        val a = Robolectric.buildActivity(Activity::class.java).setup()
        val b = Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(b.get(), ActivityProviderImpl.resumedActivity)
        // an older activity pausing leaves the newer one current
        a.pause()
        assertSame(b.get(), ActivityProviderImpl.resumedActivity)
        // Once the current activity pauses, none is resumed, and the last state is Paused, holding
        // a reference whose get() gives b.
        b.pause()
        assertNull(ActivityProviderImpl.resumedActivity)
        assertSame(b.get(), (lastState() as State.Paused).activity.get())
        // A configuration change on the application must replace the last state with
        // ConfigurationChanged.
        app.onConfigurationChanged(Configuration())
        assertTrue(lastState() is State.ConfigurationChanged)
    }

    @Test
    fun theProxyStartsASessionAndKeepsItOverAShortPause() {
        // A thread-safe list, since the lifecycle callback may add to it from a thread other than
        // the test's.
        val states = CopyOnWriteArrayList<State>()
        SessionManagerProxy.registerLifecycleCallback { states.add(it) }
        // ensureStarted suspends, so it runs inside runBlocking; the activity is built only after
        // it returns.
        runBlocking { SessionManagerProxy.ensureStarted() }
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // Waits until the proxy reports the app as resumed and holds exactly one session.
        await { SessionManagerProxy.getResumedState().value && SessionManagerProxy.getSessionsFlow().value.size == 1 }
        activity.pause()
        await { !SessionManagerProxy.getResumedState().value }
        // Resuming right after the pause must keep the same session: the count stays 1, and a
        // fresh SessionStoreImpl over the same KeyValueStorage reads back exactly one stored
        // session.
        activity.resume()
        await { SessionManagerProxy.getResumedState().value }
        assertEquals(1, SessionManagerProxy.getSessionsFlow().value.size)
        assertEquals(1, SessionStoreImpl(SessionStorage(KeyValueStorage)).loadSessions(10).size)
        // The callback must have seen a Paused state, and the last state it received must be
        // Resumed.
        assertTrue(states.any { it is State.Paused } && states.last() is State.Resumed)
        activity.pause()
    }

    @Test
    fun aNewSessionStartsAfterTheDurationAndTheOldestGoesPastTheMaximum() {
        // The manager gets its own scope on Dispatchers.Default, which is cancelled at the end so
        // its coroutines stop with the test.
        val scope = CoroutineScope(Dispatchers.Default)
        val manager = SessionManagerImpl(scope, ActivityProviderImpl, SessionStoreImpl(SessionStorage(KeyValueStorage)))
        // A duration of 0 makes every pause end the session. Four sessions are then started with a
        // maximum of 3, and the test expects the manager's session list to equal the last two
        // started.
        manager.sessionDuration = 0
        manager.maxSessions.value = 3
        runBlocking { manager.ensureStarted() }
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        val started = mutableListOf<Session>()
        repeat(4) {
            // The first pass uses the resume that setup() performed; later passes resume the
            // paused activity.
            if (it > 0) activity.resume()
            await { manager.startState.value == SessionStartState.ReadyToUse && manager.resumedState.value }
            started += manager.sessionState.value.session
            activity.pause()
            // After each pause the manager must ask for a new session. idleFor then moves the main
            // looper's clock forward one second and runs whatever falls due.
            await { manager.startState.value == SessionStartState.NeedToStartNew }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        assertEquals(started.takeLast(2), manager.sessionState.value.sessions)
        scope.cancel()
    }

    @Test
    fun adNetworkInitStateHoldsOneItemPerBuilder() {
        // The proxy is passed as the session manager that every item is expected to carry.
        val state = AdNetworkInitState(SessionManagerProxy)
        val adapter = object : AdNetworkAdapter {}
        val builder = object : AdNetworkBuilder {}
        // Two pairs with the same adapter, the second without a builder: the state must hold one
        // item per pair, in order, keeping null as the second builder.
        state.updateBuilders(arrayListOf(adapter to builder, adapter to null))
        val items = state.getState().value!!
        assertEquals(listOf(builder, null), items.map { it.builder })
        assertTrue(items.all { it.adapter === adapter && it.sessionManager === SessionManagerProxy })
        // An empty list of builders must give an empty list of items rather than null.
        state.updateBuilders(arrayListOf())
        assertEquals(emptyList<Any>(), state.getState().value)
    }
}
