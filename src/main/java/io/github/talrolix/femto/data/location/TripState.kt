package io.github.talrolix.femto.data.location

/**
 * The trip measured from the fixes, in SI units.
 *
 * @property distanceMeters Distance covered since the trip started.
 * @property currentSpeedMps Speed at the latest fix.
 * @property avgSpeedMps Distance over the time since the trip started.
 * @property startedAtMs Time of the trip's first fix, null before it; also the trip's id in the
 * track log.
 * @property lastFixAtMs Time of the latest fix, null before the first.
 */
data class TripState(
    val distanceMeters: Double = 0.0,
    val currentSpeedMps: Double = 0.0,
    val avgSpeedMps: Double = 0.0,
    val startedAtMs: Long? = null,
    val lastFixAtMs: Long? = null,
)
