package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Edit that overwrites the "show album art on the music tile" toggle. */
internal fun setMusicShowArtEdit(value: Boolean): suspend (MutablePreferences) -> Unit =
    { preferences -> preferences[DisplayPreferences.MUSIC_SHOW_ART_KEY] = value }
