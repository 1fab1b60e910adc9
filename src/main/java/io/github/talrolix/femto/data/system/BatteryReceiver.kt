package io.github.talrolix.femto.data.system

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Forwards battery-status broadcasts to the provided [emit] lambda. */
internal class BatteryReceiver(private val emit: (Intent) -> Unit) : BroadcastReceiver() {
    /** Invoked when a battery-status broadcast arrives. Forwards the [intent] to [emit]. */
    override fun onReceive(context: Context, intent: Intent) {
        // Runs on the main thread for every matching broadcast, so emit should return quickly and
        // must tolerate repeated identical intents.
        emit(intent)
    }
}
