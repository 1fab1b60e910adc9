/*
 * Builds one render-ready snapshot for the Updates screen from the updater's current state, its
 * saved settings, the two install flags and the pending "updated to" version. The function derives
 * three independent views of the same state: a status line, a summary of the offered version, and
 * an action step. Settings contribute only the last-check time and the auto-check switch. The
 * install flags matter only for the steps that lead to installation.
 */
package io.github.talrolix.femto.ui.settings

import io.github.talrolix.femto.data.update.UpdateSettings
import io.github.talrolix.femto.data.update.UpdateState
import io.github.talrolix.femto.data.update.isResting
import io.github.talrolix.femto.data.update.offeredManifestOrNull
import io.github.talrolix.femto.data.update.offersUpdate
import java.time.Instant

/**
 * Reduce the updater state machine, [UpdateSettings], and the session-local "you updated to X" notice to the
 * screen's [UpdatesUiState]. The action-carrying states ([UpdateState.Available], [UpdateState.Downloading],
 * [UpdateState.Ready], [UpdateState.Installing], and [UpdateState.Failed] with a known release) carry a step; the
 * others carry none. An idle updater with no recorded check attempt is shown as "never checked".
 */
public fun updatesUiState(
    state: UpdateState,
    settings: UpdateSettings,
    updatedTo: String?,
    installBlocked: Boolean,
    installGrantDeclined: Boolean,
): UpdatesUiState {
    // The stored attempt time is epoch milliseconds; a missing record stays null here rather than
    // becoming a zero instant.
    val lastCheckedAt: Instant? = settings.lastCheckAttemptAt?.let { Instant.ofEpochMilli(it) }
    // The `when` covers every state with no `else` branch, so adding a new UpdateState breaks
    // compilation here until it is given a status.
    val status: UpdateStatus =
        when (state) {
            is UpdateState.Disabled -> UpdateStatus.Disabled
            is UpdateState.Checking -> UpdateStatus.Checking
            is UpdateState.Failed -> UpdateStatus.Failed(state.reason)
            is UpdateState.Idle,
            -> {
                // Idle is the only state that can report NeverChecked; the action states below
                // pass lastCheckedAt through even when it is null, giving Checked(null).
                if (lastCheckedAt != null) UpdateStatus.Checked(lastCheckedAt) else UpdateStatus.NeverChecked
            }
            is UpdateState.UpToDate,
            is UpdateState.Available,
            is UpdateState.Downloading,
            is UpdateState.Ready,
            is UpdateState.Installing,
            -> UpdateStatus.Checked(lastCheckedAt)
        }
    // An offered manifest wins; only when there is none does the UpToDate state map to UpToDate,
    // and every other state gives null.
    val available: AvailableVersion? =
        state.offeredManifestOrNull()?.let { AvailableVersion.Offered(it.versionName, it.apk.size) }
            ?: if (state is UpdateState.UpToDate) AvailableVersion.UpToDate else null
    // Example: Available with installBlocked = true and installGrantDeclined = true yields
    // downloadOnly = true and grantDeclined = false, while Ready passes both flags through
    // unchanged.
    val step: UpdateStep? =
        when (state) {
            is UpdateState.Available ->
                UpdateStep.Download(
                    versionName = state.manifest.versionName,
                    sizeBytes = state.manifest.apk.size,
                    // A declined grant is only reported while install is not blocked; a blocked install
                    // leaves the step as download-only.
                    grantDeclined = installGrantDeclined && !installBlocked,
                    downloadOnly = installBlocked,
                )
            is UpdateState.Downloading ->
                UpdateStep.Downloading(
                    versionName = state.manifest.versionName,
                    fraction = state.fraction,
                )
            is UpdateState.Ready ->
                UpdateStep.Install(
                    versionName = state.manifest.versionName,
                    blockedWhileMoving = installBlocked,
                    grantDeclined = installGrantDeclined,
                )
            is UpdateState.Installing ->
                state.confirmation?.let {
                    // Only the presence of a confirmation is tested; its value is not read, and
                    // this step carries no version name.
                    UpdateStep.ShowInstallDialog(
                        blockedWhileMoving = installBlocked,
                        grantDeclined = installGrantDeclined,
                    )
                } ?: UpdateStep.Installing(versionName = state.manifest.versionName)
            is UpdateState.Failed ->
                state.manifest?.let {
                    // A failure without a manifest yields no step, although the status still
                    // reports Failed with its reason.
                    UpdateStep.Retry(
                        versionName = it.versionName,
                        sizeBytes = it.apk.size,
                    )
                }
            is UpdateState.Disabled,
            is UpdateState.Idle,
            is UpdateState.Checking,
            is UpdateState.UpToDate,
            -> null
        }
    // canCheck and updateOffered come from the state's own helpers, not from the step or
    // availableVersion computed above.
    return UpdatesUiState(
        status = status,
        canCheck = state.isResting(),
        availableVersion = available,
        step = step,
        autoCheck = settings.autoCheck,
        updatedTo = updatedTo,
        updateOffered = state.offersUpdate(),
    )
}
