package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Edit that overwrites the "show spectrum on the music tile" toggle. */
internal fun setMusicSpectrumEdit(value: Boolean): suspend (MutablePreferences) -> Unit =
    { preferences -> preferences[DisplayPreferences.MUSIC_SPECTRUM_KEY] = value }
