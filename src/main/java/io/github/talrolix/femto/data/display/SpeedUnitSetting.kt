package io.github.talrolix.femto.data.display

/** Speed unit selection: follow the locale default, or force a specific unit. */
enum class SpeedUnitSetting { AUTO, KILOMETERS, MILES }
