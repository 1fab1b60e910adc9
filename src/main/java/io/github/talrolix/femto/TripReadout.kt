package io.github.talrolix.femto

/** Trip-stat strings formatted for display in a speed unit. */
data class TripReadout(
    val speed: String,
    val distance: String,
    val averageSpeed: String,
)
