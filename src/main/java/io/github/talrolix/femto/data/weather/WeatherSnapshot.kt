package io.github.talrolix.femto.data.weather

import java.time.Duration
import java.time.Instant

/**
 * Maximum age for a [WeatherSnapshot] to be considered fresh. A snapshot older than this is treated as
 * stale by [isStale].
 */
val WEATHER_STALE_THRESHOLD: Duration = Duration.ofMinutes(60)

/** True when this snapshot was fetched at least [WEATHER_STALE_THRESHOLD] before [now]. */
fun WeatherSnapshot.isStale(now: Instant): Boolean = Duration.between(fetchedAt, now).abs() >= WEATHER_STALE_THRESHOLD
