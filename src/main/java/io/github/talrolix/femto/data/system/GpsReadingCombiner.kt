package io.github.talrolix.femto.data.system

import io.github.talrolix.femto.data.system.SystemStatusRepository.GpsReading

/**
 * Builds the GPS snapshot type for [SystemStatusRepository.gpsFlow].
 */
internal fun gpsReading(
    fixed: Boolean,
    satellites: Int,
): GpsReading = GpsReading(fixed = fixed, satellites = satellites)
