/*
 * Sends the number of satellites used in the current GNSS fix into a producer channel, starting at
 * 0. A GnssStatus callback on the main executor recounts on each status update; awaitClose
 * suspends until the channel closes, then unregisters the callback.
 */
package io.github.talrolix.femto.data.system

import android.annotation.SuppressLint
import android.location.GnssStatus
import android.location.LocationManager
import android.util.Log
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

// ---------------------------------------------------------------------------
// GNSS satellite count
// ---------------------------------------------------------------------------

internal suspend fun ProducerScope<Int>.trackGnssSatellites(
    manager: LocationManager,
    repository: SystemStatusRepository,
) {
    trySend(0)

    val callback = object : GnssStatus.Callback() {
        @SuppressLint("MissingPermission")
        override fun onSatelliteStatusChanged(status: GnssStatus) {
            // Counts indices whose satellite was used in the fix, e.g. 12 visible with 7 used
            // sends 7.
            val used = (0 until status.satelliteCount).count { status.usedInFix(it) }
            trySend(used)
        }
    }

    // Callbacks are delivered on the main thread.
    @SuppressLint("MissingPermission")
    val registered = manager.registerGnssStatusCallback(
        repository.context.mainExecutor,
        callback,
    )
    // On refusal no callback fires, so the initial 0 is the only value sent.
    if (!registered) {
        Log.w(
            "SystemStatusRepo",
            "GnssStatus callback registration refused; satellite count stays 0",
        )
    }

    awaitClose {
        @SuppressLint("MissingPermission")
        manager.unregisterGnssStatusCallback(callback)
    }
}
