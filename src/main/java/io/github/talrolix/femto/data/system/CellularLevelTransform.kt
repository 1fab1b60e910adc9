/*
 * Replaces a Unit trigger with the repository's telephony signal-level flow for the given manager.
 */
package io.github.talrolix.femto.data.system

import android.telephony.TelephonyManager
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<Int?>.cellularLevelTransform(
  repository: SystemStatusRepository,
  manager: TelephonyManager,
  value: Unit,
) {
  // Suspends until that inner flow completes; the trigger value is ignored.
  emitAll(repository.telephonySignalFlow(manager))
}
