package io.github.talrolix.femto.data.clock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import io.github.talrolix.femto.data.common.whileUiSubscribed
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.shareIn

/**
 * Reactive provider for the current time, emitting a new [ClockTick] at every minute boundary.
 *
 * The system broadcasts [Intent.ACTION_TIME_TICK] once per minute change; this repository also
 * subscribes to [Intent.ACTION_TIME_CHANGED] and [Intent.ACTION_TIMEZONE_CHANGED] so that
 * clock and time zone changes update the UI immediately.
 *
 * All receivers are registered via [callbackFlow]; the broadcast subscription is released
 * automatically when the flow collection ends, as governed by the
 * [whileUiSubscribed][io.github.talrolix.femto.data.common.whileUiSubscribed] sharing policy
 * configured in [shared].
 *
 * @param context context used to register the broadcast receiver
 * @param zoneProvider lambda that returns the active [ZoneId]; defaults to [ZoneId.systemDefault]
 * @param scope coroutine scope that owns the [shared] flow
 */
class ClockRepository(
    private val context: Context,
    private val zoneProvider: () -> ZoneId = ZoneId::systemDefault,
    scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) {
    /**
     * flowOn(Main.immediate) keeps register and unregister on the main thread; replay = 1 hands
     * late subscribers the last tick at once.
     */
    private val shared: Flow<ClockTick> =
        callbackFlow {
            fun emit() {
                // trySend never suspends, so onReceive never blocks; a failed send is ignored.
                trySend(currentTick())
            }

            // Emit immediately on subscription so consumers do not need to wait up to 60 s
            // for the first TIME_TICK broadcast.
            emit()

            val receiver =
                object : BroadcastReceiver() {
                    override fun onReceive(
                        c: Context,
                        intent: Intent,
                    ) {
                        emit()
                    }
                }

            val filter =
                IntentFilter(Intent.ACTION_TIME_TICK).apply {
                    addAction(Intent.ACTION_TIME_CHANGED)
                    addAction(Intent.ACTION_TIMEZONE_CHANGED)
                }

            ContextCompat.registerReceiver(
                context,
                receiver,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED,
            )

            // Unregisters when collection stops; callbackFlow throws if its block returns without
            // awaitClose.
            awaitClose { context.unregisterReceiver(receiver) }
        }.flowOn(Dispatchers.Main.immediate).shareIn(scope, whileUiSubscribed, replay = 1)

    /** Stream of clock ticks emitted at every minute boundary and immediately on subscription. */
    fun tickFlow(): Flow<ClockTick> = shared

    private fun currentTick(): ClockTick {
        // The zone is resolved on every tick, so after TIMEZONE_CHANGED the next tick uses the new
        // zone.
        val zone = zoneProvider()
        val now = ZonedDateTime.now(zone)
        // Truncated to the minute: 09:41:37.5 becomes 09:41, so ticks within one minute compare
        // equal.
        return ClockTick(
            time = now.toLocalTime().withSecond(0).withNano(0),
            date = now.toLocalDate(),
        )
    }
}
