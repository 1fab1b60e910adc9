package io.github.talrolix.femto

import io.github.talrolix.femto.data.location.TripState
import io.github.talrolix.femto.ui.locale.SpeedUnit
import io.github.talrolix.femto.ui.locale.distanceLabel
import io.github.talrolix.femto.ui.locale.fromMetersPerSecond
import io.github.talrolix.femto.ui.locale.label
import io.github.talrolix.femto.ui.locale.tripDistanceFromMeters

import kotlin.math.roundToInt

/** Formats this trip state (canonical SI) for display in the chosen [speedUnit]. */
fun TripState.tripReadout(speedUnit: SpeedUnit): TripReadout =
    TripReadout(
        speed = formatSpeed(currentSpeedMps, speedUnit),
        distance = formatDistance(distanceMeters, speedUnit),
        averageSpeed = formatSpeed(avgSpeedMps, speedUnit),
    )

/** Rounds a speed (m/s) to a whole number in [unit] and appends its unit label. */
private fun formatSpeed(metersPerSecond: Double, unit: SpeedUnit): String {
    // Narrowing to Float before converting loses precision beyond about seven digits; roundToInt
    // rounds half up, so 2.5 shows as 3.
    val displayed = unit.fromMetersPerSecond(metersPerSecond.toFloat()).roundToInt()

    // Example: 27.8 m/s in km/h is 100.08, shown as "100" plus the unit label.
    return "$displayed ${unit.label()}"
}

/** Formats a distance (meters) with the distance label of [unit], one decimal place. */
private fun formatDistance(meters: Double, unit: SpeedUnit): String =
    "%.1f %s".format(unit.tripDistanceFromMeters(meters), unit.distanceLabel())
