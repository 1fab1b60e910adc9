package io.github.talrolix.femto.data.music

import androidx.compose.ui.graphics.ImageBitmap

/**
 * The track of the media session the music card shows.
 *
 * @property art the album art, or `null` when the session has none
 * @property positionMs playback position at [positionUpdateTimeMs]
 * @property durationMs track length; `0` when unknown
 * @property packageName package of the app that owns the session
 * @property positionUpdateTimeMs [android.os.SystemClock.elapsedRealtime] time of [positionMs];
 *   `0` when unknown, and the position is then not advanced
 * @property playbackSpeed rate the position advances at while playing
 * @property sourceIcon the owning app's icon, or `null`
 */
data class NowPlaying(
    val title: String,
    val artist: String?,
    val album: String?,
    val art: ImageBitmap? = null,
    val isPlaying: Boolean,
    val positionMs: Long,
    val durationMs: Long,
    val packageName: String,
    val positionUpdateTimeMs: Long = 0L,
    val playbackSpeed: Float = 1f,
    val sourceIcon: ImageBitmap? = null,
)

/** What the music card shows. */
sealed interface MusicCardState {
    /** Notification access is not granted, so media sessions cannot be read. */
    data object NeedsPermission : MusicCardState

    /** No media session is active. */
    data object NoActiveSession : MusicCardState

    /** A media session is active, playing or paused. */
    data class Playing(
        val nowPlaying: NowPlaying,
    ) : MusicCardState
}

/** A transport command for the active media session. */
sealed interface MusicCommand {
    /** Pauses when playing, plays otherwise. */
    data object PlayPause : MusicCommand

    data object SkipNext : MusicCommand

    data object SkipPrevious : MusicCommand

    data class Seek(
        val positionMs: Long,
    ) : MusicCommand
}
