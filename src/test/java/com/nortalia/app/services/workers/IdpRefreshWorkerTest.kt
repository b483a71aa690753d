/*
 * Checks the token refresh scheduling started by sendSessionAccessToken. That call schedules a
 * periodic unique work that refreshes through Dart and a one-off cancellation work. The tests use
 * the WorkManager test driver to lift initial delays, then check what Dart received and the work
 * states.
 */
package com.nortalia.app.services.workers

import androidx.work.*
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import testsupport.*

@RunWith(RobolectricTestRunner::class)
class IdpRefreshWorkerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val workManager get() = WorkManager.getInstance(app)
    // The test driver marks delays as met, so the work runs at once.
    private val driver get() = WorkManagerTestInitHelper.getTestDriver(app)!!
    private lateinit var dart: DartSide

    private fun refresh() = workManager.getWorkInfosForUniqueWork("idpWorkerTag").get().single()
    private fun cancellation() = workManager.getWorkInfosForUniqueWork("idpWorkerCancellationTag").get().single()

    @Before
    fun signIn() {
        dart = DartSide()
        startApp()
        initWorkManager()
        val token = mapOf("accessToken" to "tok", "refreshToken" to "ref", "expiresIn" to 60, "isGuest" to false,
            "wasRefreshed" to false, "expiresAt" to "2030-01-01T10:00:00+01:00")
        dart.call("CHANNEL_NAME", "sendSessionAccessToken", token)
    }

    /** periodic refresh through Dart, and 12-hour cancellation work. */
    @Test
    fun periodicRefreshGoesThroughDart() {
        val refresh = refresh()
        // 58 minutes, that is 3,480,000 ms, serves as both the period and the first delay.
        assertEquals(58 * 60_000L, refresh.periodicityInfo!!.repeatIntervalMillis)
        assertEquals(58 * 60_000L, refresh.initialDelayMillis)
        // 12 hours, that is 43,200,000 ms.
        assertEquals(12 * 3600_000L, cancellation().initialDelayMillis)
        assertEquals(WorkInfo.State.ENQUEUED, cancellation().state)
        driver.setInitialDelayMet(refresh.id)
        // Config is loaded before the refresh call.
        assertEquals(listOf("EnsureConfigLoaded", "RefreshIdpToken"), dart.calls.map { it.method })
        // The stored token is sent back as JSON, with the zero seconds dropped from expiresAt.
        assertEquals(
            """{"accessToken":"tok","refreshToken":"ref","expiresIn":60,"isGuest":false,"wasRefreshed":false,"expiresAt":"2030-01-01T10:00+01:00"}""",
            dart.callsOf("RefreshIdpToken").single().arguments
        )
        // After a success, the periodic work is enqueued again with no attempts counted.
        assertEquals(WorkInfo.State.ENQUEUED, refresh().state)
        assertEquals(0, refresh().runAttemptCount)
    }

    /** A refresh that Dart fails is retried. */
    @Test
    fun failedRefreshIsRetried() {
        // Returning false for every call but EnsureConfigLoaded makes the refresh fail.
        dart.answer = { it.method == "EnsureConfigLoaded" }
        driver.setInitialDelayMet(refresh().id)
        assertEquals(1, dart.callsOf("RefreshIdpToken").size)
        assertEquals(1, refresh().runAttemptCount)
        assertEquals(WorkInfo.State.ENQUEUED, refresh().state)
    }

    /** Without a token the refresh cancels all work. */
    @Test
    fun refreshWithoutTokenCancelsAllWork() {
        // Logout clears the session token before the refresh runs.
        dart.call("CHANNEL_NAME", "logout")
        driver.setInitialDelayMet(refresh().id)
        assertTrue(dart.callsOf("RefreshIdpToken").isEmpty())
        assertEquals(WorkInfo.State.CANCELLED, refresh().state)
        assertEquals(WorkInfo.State.CANCELLED, cancellation().state)
    }

    /** The cancellation work stops the refresh. */
    @Test
    fun cancellationWorkerCancelsRefresh() {
        driver.setInitialDelayMet(cancellation().id)
        assertEquals(WorkInfo.State.CANCELLED, refresh().state)
        assertTrue(dart.calls.isEmpty())
    }
}
