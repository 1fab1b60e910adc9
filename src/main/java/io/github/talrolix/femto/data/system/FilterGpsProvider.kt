/*
 * Passes through only Location values reported by the GPS provider; any other or null provider is
 * dropped.
 */
package io.github.talrolix.femto.data.system

import android.location.Location
import android.location.LocationManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter

internal fun Flow<Location>.filterGpsProvider() =
    filter { it.provider == LocationManager.GPS_PROVIDER }
