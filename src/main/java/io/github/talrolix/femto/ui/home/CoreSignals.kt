package io.github.talrolix.femto.ui.home

import android.location.Location

import io.github.talrolix.femto.data.geocoding.ShortAddress
import io.github.talrolix.femto.data.music.MusicCardState
import io.github.talrolix.femto.data.weather.WeatherSnapshot

/**
 * The core readouts of the home screen held together as one value: the current location, its
 * address, the weather, the music card state and whether the update badge is shown.
 */
internal data class CoreSignals(
    val location: Location?,
    val address: ShortAddress?,
    val weather: WeatherSnapshot?,
    val music: MusicCardState,
    val updateBadge: Boolean,
)
