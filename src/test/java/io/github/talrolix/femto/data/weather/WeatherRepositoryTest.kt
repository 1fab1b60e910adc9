/*
 * Tests WeatherRepository with a local WeatherStub, a fix flow and a tick flow set by the test,
 * and a clock lambda that reads the mutable now. snapshots starts the repository's collector in
 * the test's runBlocking scope and forwards each snapshot, null included, into an unlimited
 * channel. next receives one snapshot with a 10 s limit. Each test cancels the scope's children at
 * the end, because the collector never completes on its own and runBlocking would otherwise not
 * return.
 */
package io.github.talrolix.femto.data.weather

import android.location.Location
import io.github.talrolix.femto.data.clock.ClockTick
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.weather.WeatherStub

@RunWith(RobolectricTestRunner::class)
class WeatherRepositoryTest {
    private val stub = WeatherStub()
    private val port = stub.start()
    private val start = Instant.now()
    /**
     * The repository reads time through the lambda passed below, so reassigning this moves its
     * clock.
     */
    private var now = start
    private val fixes = MutableStateFlow<Location?>(null)
    private val ticks = MutableSharedFlow<ClockTick>()
    private val tick = ClockTick(LocalTime.NOON, LocalDate.now())

    @After fun stop() = stub.stop()

    private fun at(lat: Double, lon: Double) = Location("test").apply { latitude = lat; longitude = lon }

    /**
     * basePath can point the API at a path the stub does not serve, which
     * serverErrorGivesNoSnapshot uses.
     */
    private fun CoroutineScope.snapshots(basePath: String = "/") = Channel<WeatherSnapshot?>(Channel.UNLIMITED).also { out ->
        val api = MetNorwayApi(OkHttpClient(), "http://127.0.0.1:$port$basePath", "femto-test")
        launch { WeatherRepository(api, fixes, ticks) { now }.snapshotFlow().collect { out.send(it) } }
    }

    private suspend fun Channel<WeatherSnapshot?>.next() = withTimeout(10_000) { receive() }

    @Test
    fun fetchesEachPlaceAndRefetchesOnlyOnceStale() = runBlocking {
        val out = snapshots()
        fixes.value = at(59.91, 10.75)
        val oslo = out.next()!!
        // The first fix triggers a fetch stamped with the clock's current value.
        assertEquals(start, oslo.fetchedAt)
        assertTrue(oslo.hourly.isNotEmpty() && oslo.highC!! >= oslo.lowC!!)
        // Neither a tick before 60 minutes nor a fix 1 km away fetches: the next snapshot is the
        // one of the 60-minute tick. Each delay lets the collector (on this thread) take the event.
        now = start + Duration.ofMinutes(59)
        ticks.emit(tick)
        delay(100)
        fixes.value = at(59.92, 10.75)
        delay(100)
        // At 60 minutes after the last fetch, the next tick must trigger a refetch stamped with
        // the new time.
        now = start + Duration.ofMinutes(60)
        ticks.emit(tick)
        assertEquals(now, out.next()!!.fetchedAt)
        // Moving to a distant fix fetches again without any tick.
        fixes.value = at(69.65, 18.96)
        val tromso = out.next()!!
        assertNotEquals(oslo.temperatureC, tromso.temperatureC)
        coroutineContext.cancelChildren()
    }

    @Test
    fun serverErrorGivesNoSnapshot() = runBlocking {
        val out = snapshots("/missing/")
        fixes.value = at(59.91, 10.75)
        // A failed request arrives as a null snapshot on the channel rather than as no emission.
        assertNull(out.next())
        coroutineContext.cancelChildren()
    }
}
