package io.github.talrolix.femto.data.system

import android.telephony.CellSignalStrength
import android.telephony.SignalStrength
import android.telephony.TelephonyCallback
import kotlinx.coroutines.channels.ProducerScope

/**
 * Bridges [TelephonyCallback] to a [ProducerScope] so cell-signal level changes
 * flow through the producer's trySend without blocking the binder thread.
 */
internal class SignalStrengthCallback(
    private val producer: ProducerScope<Int?>,
) : TelephonyCallback(),
    TelephonyCallback.SignalStrengthsListener {
    override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
        // Clamped to 0..4 so an out-of-range level never reaches consumers; trySend drops rather
        // than blocking the callback thread.
        producer.trySend(signalStrength.level.coerceIn(CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN, CellSignalStrength.SIGNAL_STRENGTH_GREAT))
    }
}
