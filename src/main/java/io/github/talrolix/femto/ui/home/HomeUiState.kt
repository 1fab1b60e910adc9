package io.github.talrolix.femto.ui.home

import android.location.Location
import io.github.talrolix.femto.data.calendar.CalendarSnapshot
import io.github.talrolix.femto.data.geocoding.ShortAddress
import io.github.talrolix.femto.data.location.TripState
import io.github.talrolix.femto.data.music.MusicCardState
import io.github.talrolix.femto.data.system.SystemStatus
import io.github.talrolix.femto.data.update.UpdateManifest
import io.github.talrolix.femto.data.weather.WeatherSnapshot
import kotlinx.coroutines.flow.StateFlow

/**
 * Everything the home screen shows: the core readouts, the calendar, the dock's status, the trip,
 * whether a network is up, the update prompt (null when none is due) and the music spectrum (null
 * while the spectrum setting is off).
 */
internal data class HomeUiState(
    val location: Location?,
    val address: ShortAddress?,
    val weather: WeatherSnapshot?,
    val music: MusicCardState,
    val updateBadge: Boolean,
    val calendar: CalendarSnapshot?,
    val systemStatus: SystemStatus,
    val trip: TripState?,
    val online: Boolean,
    val updatePrompt: UpdateManifest?,
    val spectrum: StateFlow<FloatArray>?,
) {
    /**
     * HomeViewModel starts each source from these fields and shows this value before any combine
     * has emitted. Changing a field here changes what the screen shows while that source is still
     * silent.
     */
    companion object {
        /** Before any source has spoken: nothing known, nothing connected. */
        val initial =
            HomeUiState(
                location = null,
                address = null,
                weather = null,
                music = MusicCardState.NoActiveSession,
                updateBadge = false,
                calendar = null,
                systemStatus = SystemStatus(),
                trip = null,
                online = false,
                updatePrompt = null,
                spectrum = null,
            )
    }
}
