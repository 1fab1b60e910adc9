package io.github.talrolix.femto.data.system

import android.location.Location
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collecting a new location must cancel this to restart the 30 s hold.
 */
internal suspend fun FlowCollector<Boolean>.emitGpsFixedState(fix: Location) {
    // Reported at once, so the fix shows before the hold starts.
    emit(true)
    // Hold for 30 s after a GPS fix, then report no fix.
    delay(30_000L)
    emit(false)
}

/**
 * Reports no fix without any hold.
 */
internal suspend fun FlowCollector<Boolean>.emitGpsFixedFalse() {
    // Used from onStart, so combine has a first GPS value before any fix arrives.
    emit(false)
}
