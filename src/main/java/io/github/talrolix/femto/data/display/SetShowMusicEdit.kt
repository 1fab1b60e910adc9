package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Edit that overwrites the "show the Music tile" toggle. */
internal fun setShowMusicEdit(value: Boolean): suspend (MutablePreferences) -> Unit =
    { preferences -> preferences[DisplayPreferences.SHOW_MUSIC_KEY] = value }
