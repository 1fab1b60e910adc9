/*
 * Checks the pure mapping from the updater's [UpdateState], the stored [UpdateSettings], motion
 * and grant flags to the settings ui state. That ui state holds a status, whether a check may
 * start, the offered version and the next step. Most cases go through [ui], which fixes the
 * settings and passes null as the third argument. One case calls [buildUpdatesState] directly to
 * supply a vehicle motion. Robolectric supplies Android classes such as the Intent inside one
 * state.
 */
package io.github.talrolix.femto.ui.settings

import android.content.Intent
import io.github.talrolix.femto.data.location.VehicleMotion
import io.github.talrolix.femto.data.update.InstallConfirmation
import io.github.talrolix.femto.data.update.UpdateFailure
import io.github.talrolix.femto.data.update.UpdateManifest
import io.github.talrolix.femto.data.update.UpdateSettings
import io.github.talrolix.femto.data.update.UpdateState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class UpdatesUiStateTest {
    /**
     * Only the version name "2.0" and the size 1234 show up in the expected steps and offers.
     */
    private val manifest = UpdateManifest(2, "2.0", UpdateManifest.Apk("http://x/a.apk", 1234L, "00"))
    /**
     * A check attempt at 5 000 ms makes an idle state report Checked at
     * Instant.ofEpochMilli(5_000).
     */
    private val checked = UpdateSettings(lastCheckAttemptAt = 5_000L)

    private fun ui(state: UpdateState, settings: UpdateSettings = checked, blocked: Boolean = false, declined: Boolean = false) =
        updatesUiState(state, settings, null, blocked, declined)

    @Test
    fun restingStatesCarryStatusButNoStep() {
        // Default settings record no attempt, so an idle state reads NeverChecked, allows a check
        // and has no step.
        val never = ui(UpdateState.Idle(null), UpdateSettings())
        assertEquals(UpdateStatus.NeverChecked, never.status)
        assertTrue(never.canCheck)
        assertNull(never.step)
        assertEquals(UpdateStatus.Checked(Instant.ofEpochMilli(5_000L)), ui(UpdateState.Idle(null)).status)
        val upToDate = ui(UpdateState.UpToDate)
        assertEquals(AvailableVersion.UpToDate, upToDate.availableVersion)
        assertFalse(upToDate.updateOffered)
        val disabled = ui(UpdateState.Disabled)
        assertEquals(UpdateStatus.Disabled, disabled.status)
        // When updates are disabled, no check may start.
        assertFalse(disabled.canCheck)
        assertEquals(UpdateStatus.Checking, ui(UpdateState.Checking).status)
    }

    @Test
    fun offeredReleaseStepsFollowTheBlockAndGrant() {
        // An offered release becomes a Download step. A declined install grant is carried on that
        // step.
        val offer = ui(UpdateState.Available(manifest), declined = true)
        assertEquals(UpdateStep.Download("2.0", 1234L, grantDeclined = true, downloadOnly = false), offer.step)
        assertEquals(AvailableVersion.Offered("2.0", 1234L), offer.availableVersion)
        assertTrue(offer.updateOffered)
        // Moving blocks the install: download only, and the declined grant is not shown.
        val moving = buildUpdatesState(UpdateState.Available(manifest), null, checked, VehicleMotion.MOVING, true)
        assertEquals(UpdateStep.Download("2.0", 1234L, grantDeclined = false, downloadOnly = true), moving.step)
        // While downloading, no new check may start. The step carries the version and progress
        // fraction 0.5.
        val downloading = ui(UpdateState.Downloading(manifest, 0.5f))
        assertEquals(UpdateStep.Downloading("2.0", 0.5f), downloading.step)
        assertFalse(downloading.canCheck)
        // A ready release yields an Install step carrying both the moving block and the declined
        // grant.
        assertEquals(
            UpdateStep.Install("2.0", blockedWhileMoving = true, grantDeclined = true),
            ui(UpdateState.Ready(manifest, File("a.apk")), blocked = true, declined = true).step,
        )
        assertEquals(UpdateStep.Installing("2.0"), ui(UpdateState.Installing(manifest, 3)).step)
        // An installing state that carries an InstallConfirmation turns into ShowInstallDialog.
        // Both flags are false here because [ui] passes false.
        val confirm = UpdateState.Installing(manifest, 3, InstallConfirmation(Intent()))
        assertEquals(UpdateStep.ShowInstallDialog(blockedWhileMoving = false, grantDeclined = false), ui(confirm).step)
    }

    @Test
    fun failuresRetryOnlyAKnownRelease() {
        // A failure with a known manifest offers Retry with its version and size, and checking
        // stays allowed.
        val known = ui(UpdateState.Failed(UpdateFailure.VERIFY, manifest))
        assertEquals(UpdateStatus.Failed(UpdateFailure.VERIFY), known.status)
        assertEquals(UpdateStep.Retry("2.0", 1234L), known.step)
        assertTrue(known.canCheck)
        // A failure with no manifest has nothing to retry, so there is neither a step nor an
        // available version.
        val unknown = ui(UpdateState.Failed(UpdateFailure.NETWORK, null))
        assertNull(unknown.step)
        assertNull(unknown.availableVersion)
    }
}
