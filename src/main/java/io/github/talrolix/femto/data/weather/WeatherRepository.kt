package io.github.talrolix.femto.data.weather

import android.location.Location
import io.github.talrolix.femto.data.clock.ClockTick
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

/** A fix that has moved this far from the last fetched place counts as a new place. */
private const val REFETCH_DISTANCE_M = 5_000f

/**
 * The weather for where the car is: fetched for a new place, and again at a clock tick when the
 * snapshot [isStale]. A failed fetch gives null (no snapshot) and is retried at the next tick.
 */
class WeatherRepository(
    private val api: MetNorwayApi,
    private val fixes: Flow<Location?>,
    private val ticker: Flow<ClockTick>,
    private val now: () -> Instant = Instant::now,
) {
    /** Emits the snapshot after every fetch; null when that fetch failed. */
    fun snapshotFlow(): Flow<WeatherSnapshot?> = flow {
        // These are local to each collection, so every collector tracks its own place and snapshot
        // from scratch.
        var place: Location? = null
        var snapshot: WeatherSnapshot? = null
        merge(fixes.filterNotNull(), ticker.map { Tick })
            .collect { event ->
                val due = when (event) {
                    is Location -> {
                        // Distance is measured from the last fetched place, not the last fix. Slow
                        // drift therefore still refetches once it adds up to 5 km. A tick before
                        // any fix is never due; after one, it is due when there is no snapshot or
                        // the snapshot is stale.
                        val last = place
                        (last == null || last.distanceTo(event) >= REFETCH_DISTANCE_M)
                            .also { moved -> if (moved) place = event }
                    }
                    else -> place != null && snapshot?.isStale(now()) ?: true
                }
                val target = place
                if (due && target != null) {
                    // A failed fetch stores null, which makes the next tick due again.
                    snapshot = api.forecast(target.latitude, target.longitude, now())
                    emit(snapshot)
                }
            }
    }

    /** Marks a clock tick among the fixes. */
    private object Tick
}
