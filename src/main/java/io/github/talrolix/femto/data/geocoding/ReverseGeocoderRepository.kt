package io.github.talrolix.femto.data.geocoding

import android.location.Location
import android.util.Log
import java.util.concurrent.CancellationException
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Maps a stream of locations into a stream of short addresses through a [ReverseGeocoder]:
 *
 * 1. **Change filter.** Only a fix that has moved at least [BUCKET_M] from the previously
 *    delivered one is geocoded.
 * 2. **Time cache.** A quantised (0.001° rounding) LRU map with a 24 h TTL and at most
 *    [MAX_ENTRIES] entries, so a revisited place costs nothing while the cache stays bounded.
 * 3. **Pacing.** Provider calls are spaced at least [NETWORK_PACING_MS] apart.
 * 4. **Nearby fallback.** When the provider returns no address, the last good address within
 *    [FALLBACK_MAX_DISTANCE_M] of the current fix is shown instead.
 */
@Suppress("TooGenericExceptionCaught")
public class ReverseGeocoderRepository(
    private val locationFlow: Flow<Location?>,
    private val geocoder: ReverseGeocoder,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val nowMs: () -> Long = System::currentTimeMillis,
) {
    public fun addressFlow(): Flow<ShortAddress?> =
        locationFlow
            .distinctUntilChangedByBucket()
            .map { location -> location?.let { resolve(it) } }
            .flowOn(ioDispatcher)

    // Keeps the request timestamp and the last good address consistent across concurrent resolves;
    // both are only touched while holding this lock.
    private val mutex = Mutex()
    /**
     * With access order set to true, every cache read moves the entry to the tail. Eviction then
     * removes the least recently used key once there are more than MAX_ENTRIES keys.
     */
    private val cache = object : LinkedHashMap<String, CacheEntry>(MAX_ENTRIES, LOAD_FACTOR, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, CacheEntry>): Boolean =
            size > MAX_ENTRIES
    }
    private var lastResult: ResolvedFallback? = null
    private var lastRequestAtMs: Long? = null

    internal suspend fun resolve(location: Location): ShortAddress? = mutex.withLock {
        val key = bucketKey(location.latitude, location.longitude)
        cachedAddressOrNull(key)?.let { return@withLock it }
        val previousRequestAt = lastRequestAtMs
        // A call made within 15 s of the previous attempt never reaches the provider. It gets the
        // nearby fallback instead, or null if there is none.
        if (previousRequestAt != null && nowMs() - previousRequestAt < NETWORK_PACING_MS) {
            return@withLock fallbackFor(location)
        }
        // The timestamp is set before the call, so a failed or empty lookup still holds back the
        // next one for the full pacing window.
        lastRequestAtMs = nowMs()
        val resolved = runCatching { geocoder.reverse(location.latitude, location.longitude) }
            .onFailure { e ->
                if (e is CancellationException) {
                    // Cancellation is rethrown so that runCatching does not turn a cancelled
                    // collector into a logged null result.
                    throw e
                }
                Log.w("ReverseGeocoder", "reverse geocode resolve failed", e)
            }
            .getOrNull()
        if (resolved != null) {
            cache[key] = CacheEntry(address = resolved, resolvedAtMs = nowMs())
            // The fallback stores the fix that was geocoded rather than the bucket centre, so
            // distances are measured from where the address really came from.
            lastResult = ResolvedFallback(address = resolved, fix = location)
            resolved
        } else {
            fallbackFor(location)
        }
    }

    private fun fallbackFor(location: Location): ShortAddress? =
        lastResult
            ?.takeIf { fallback -> fallback.fix.distanceTo(location) <= FALLBACK_MAX_DISTANCE_M }
            ?.address

    private fun cachedAddressOrNull(key: String): ShortAddress? {
        val entry = cache[key] ?: return null
        // Entries whose age is TTL_MS or more are dropped, so they are never served and are
        // refetched. With TTL_MS of 86,400,000 ms, an entry resolved 24 h ago counts as expired.
        if (nowMs() - entry.resolvedAtMs < TTL_MS) return entry.address
        cache.remove(key)
        return null
    }

    // ~100 m quantisation.
    @Suppress("MagicNumber")
    private fun bucketKey(lat: Double, lon: Double): String {
        // 0.001° of latitude is about 111 m. For example, 35.68149 and 35.68151 round to 35681 and
        // 35682, so two points 2 m apart can land in different buckets.
        val bucketLat = (lat * 1000.0).roundToLong()
        val bucketLon = (lon * 1000.0).roundToLong()
        return "$bucketLat:$bucketLon"
    }

    // Location.distanceTo takes a Float (metres); the BUCKET_M constant is therefore a Float threshold.
    private fun Flow<Location?>.distinctUntilChangedByBucket(): Flow<Location?> =
        distinctUntilChanged { a, b ->
            when {
                // Consecutive nulls are merged into one, but any change between null and a fix is
                // passed on, so a lost fix is emitted as a null address.
                a == null && b == null -> true
                a == null || b == null -> false
                else -> a.distanceTo(b) < BUCKET_M
            }
        }

    private data class CacheEntry(val address: ShortAddress, val resolvedAtMs: Long)

    private data class ResolvedFallback(val address: ShortAddress, val fix: Location)

    // Android's Location.distanceTo takes Float metres, so the distance thresholds are Floats.
    @Suppress("MagicNumber")
    public companion object {
        public const val TTL_MS: Long = 24L * 60L * 60L * 1_000L
        public const val BUCKET_M: Float = 100f
        public const val FALLBACK_MAX_DISTANCE_M: Float = 5_000f
        public const val MAX_ENTRIES: Int = 256
        public const val NETWORK_PACING_MS: Long = 15_000L
        public const val LOAD_FACTOR: Float = 0.75f
    }

}
