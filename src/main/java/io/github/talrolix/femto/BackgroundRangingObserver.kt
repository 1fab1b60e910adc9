package io.github.talrolix.femto

import io.github.talrolix.femto.data.location.LocationGraph
import io.github.talrolix.femto.data.location.hasCoarseLocationPermission
import io.github.talrolix.femto.data.location.hasFineLocationPermission

/**
 * Watches the background ranging toggle from [LocationGraph] and keeps
 * [TripTrackingService] in step with it.
 *
 * When the toggle turns on and a location permission is granted, we call
 * [MainActivity.ensurePostNotificationsPermission] before starting
 * background ranging. When the toggle turns off we stop the service.
 */
internal suspend fun MainActivity.observeBackgroundRanging() {
    // Each emission re-evaluates the toggle, so a later true after a false starts ranging again;
    // collection never completes on its own.
    LocationGraph.get(this).backgroundRangingEnabled.collect { enabled ->
        when {
            // Either fine or coarse permission is enough; with neither, an enabled toggle does
            // nothing until a later emission.
            enabled && (hasFineLocationPermission() || hasCoarseLocationPermission()) -> {
                // Runs before starting so the notification permission request comes ahead of the
                // service start.
                ensurePostNotificationsPermission()
                startBackgroundRanging()
            }

            // Stopping happens on every false emission, including the first, regardless of
            // permission state.
            !enabled -> TripTrackingService.stop(this)

            else -> Unit // No location permission yet.
        }
    }
}
