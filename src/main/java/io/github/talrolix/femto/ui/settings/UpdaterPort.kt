package io.github.talrolix.femto.ui.settings

import io.github.talrolix.femto.data.update.UpdateState
import kotlinx.coroutines.flow.Flow

/**
 * The UI→domain boundary for updates: everything the Updates screen *observes* and every request it can *make*,
 * and nothing else — notably no `clearUpdatedTo`, so the screen cannot erase the domain's "you updated to X" record
 * on the user's behalf; it can only acknowledge that it surfaced it, through [acknowledgeUpdatedTo].
 */
interface UpdaterPort {
    /** The updater state machine — downloads, install handoffs and the resting states. */
    val state: Flow<UpdateState>

    /** Request an immediate check. */
    fun checkNow()

    /** Begin downloading the offered release. */
    fun download()

    /** Hand the downloaded release to the system installer. */
    fun install()

    /** The version the user updated to since last launch, or null. */
    val updatedTo: Flow<String?>

    /** Acknowledge that the screen has surfaced the [updatedTo] record. */
    fun acknowledgeUpdatedTo()
}
