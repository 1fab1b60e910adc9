package io.github.talrolix.femto.data.diagnostics

import android.content.Context
import io.github.talrolix.femto.data.display.DisplayPreferences
import io.github.talrolix.femto.data.location.LocationPreferences
import io.github.talrolix.femto.data.update.UpdatePreferences
import kotlinx.coroutines.flow.first

/**
 * Reads the three user-settable preference stores (display, location,
 * update) and turns them into facts.
 */
internal class SettingsFactsCollector(private val context: Context) {
    /** Suspends until every preference store has emitted its first snapshot. */
    suspend fun settingsFacts(): SectionPayload.Facts {
        // Each store is read one after another, so the whole call waits on the slowest; first()
        // takes the current snapshot and stops collecting.
        val displaySettings = DisplayPreferences(context).settings.first()
        val locationSettings = LocationPreferences(context).settings.first()
        val updateSettings = UpdatePreferences(context).settings.first()
        // Facts are concatenated in a fixed order, display then location then update, so the
        // report lists them in that sequence.
        return SectionPayload.Facts(
            displaySettingsFacts(displaySettings) +
                locationSettingsFacts(locationSettings) +
                updateSettingsFacts(updateSettings),
        )
    }
}
