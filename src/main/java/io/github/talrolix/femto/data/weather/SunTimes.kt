package io.github.talrolix.femto.data.weather

import java.time.LocalTime

/** Sunrise and sunset for one day; either may be null. */
data class SunTimes(
    val sunrise: LocalTime?,
    val sunset: LocalTime?,
)
