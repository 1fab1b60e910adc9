package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Edit that overwrites the "show album on the music tile" toggle. */
internal fun setMusicShowAlbumEdit(value: Boolean): suspend (MutablePreferences) -> Unit =
    { preferences -> preferences[DisplayPreferences.MUSIC_SHOW_ALBUM_KEY] = value }
