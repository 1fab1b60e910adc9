/*
 * Building blocks of the music card: album art that crossfades, track details with a progress bar
 * that moves on its own, transport buttons, and a tap prompt. The progress bar gets no update
 * every second from outside. A produceState coroutine starts from the last reported position and
 * adds the time since then, using livePosition, once a second while playing. Any new report from
 * the caller restarts it from the new base. Button presses leave only through the onCommand
 * callback, and all state comes in as parameters.
 */
package io.github.talrolix.femto.ui.home.components

import android.os.SystemClock
import androidx.compose.foundation.Image
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Pause
import com.composables.icons.lucide.Play
import com.composables.icons.lucide.SkipBack
import com.composables.icons.lucide.SkipForward
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.display.MotionTier
import io.github.talrolix.femto.data.music.MusicCommand
import io.github.talrolix.femto.data.music.NowPlaying
import io.github.talrolix.femto.ui.theme.FemtoDimens
import io.github.talrolix.femto.ui.theme.FemtoIcon
import io.github.talrolix.femto.ui.theme.Motion
import kotlinx.coroutines.delay

/** How often the shown position advances while playing. */
private const val POSITION_TICK_MS = 1_000L

/** The album art of [state], or its placeholder; fades to new art as [tier] allows. */
@Composable
internal fun AlbumArt(
    state: NowPlaying,
    onClick: () -> Unit,
    tier: MotionTier,
    modifier: Modifier = Modifier,
) {
    // The clip comes before clickable, so the art and the ripple both keep the medium shape.
    Motion.ContentCrossfade(
        targetState = state.art,
        tier = tier,
        label = "musicArt",
        modifier = modifier.clip(MaterialTheme.shapes.medium).clickable(onClick = onClick),
    ) { art -> albumArtContent(art) }
}

/**
 * The source app, title, artist, optionally the album, and the progress bar with the elapsed and
 * total times. While [playing], the position advances from [positionMs], read at
 * [positionUpdateTimeMs], at [playbackSpeed]. The title scrolls only while [stationary].
 */
@Suppress("LongParameterList")
@Composable
internal fun MusicMetaAndProgress(
    sourceLabel: String,
    sourceIcon: ImageBitmap?,
    title: String,
    artist: String?,
    album: String?,
    positionMs: Long,
    durationMs: Long,
    positionUpdateTimeMs: Long,
    playing: Boolean,
    playbackSpeed: Float,
    showAlbum: Boolean,
    onClick: () -> Unit = {},
    tier: MotionTier = MotionTier.STANDARD,
    stationary: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Each argument after the first is a key: a new position report, play state, speed or duration
    // cancels this loop and starts it again from the new base. positionMs is the value until the
    // first tick.
    val position by produceState(positionMs, positionMs, positionUpdateTimeMs, playing, playbackSpeed, durationMs) {
        while (true) {
            // Set before the first delay, so a restart shows the right position at once.
            value = livePosition(positionMs, positionUpdateTimeMs, playing, playbackSpeed, durationMs)
            // A paused track, or one with no update time, keeps its position.
            if (!playing || positionUpdateTimeMs <= 0L) break
            // The loop ends when the keys change or the composable leaves, because both cancel the
            // coroutine during this delay.
            delay(POSITION_TICK_MS)
        }
    }
    Column(
        modifier = modifier.clickable(onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            if (sourceIcon != null) {
                Image(bitmap = sourceIcon, contentDescription = null, modifier = Modifier.size(FemtoDimens.inlineIconSize))
            }
            Text(
                text = sourceLabel,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        // When stationary, the title stays on one clipped line and the marquee scrolls it.
        // Otherwise it wraps to two lines and ends in an ellipsis.
        Motion.ContentCrossfade(targetState = title, tier = tier, label = "musicTitle") { shownTitle ->
            Text(
                text = shownTitle,
                modifier = if (stationary) Modifier.basicMarquee() else Modifier,
                maxLines = if (stationary) 1 else 2,
                overflow = if (stationary) TextOverflow.Clip else TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        // A null artist still leaves an empty line, so the card keeps its height.
        Text(
            text = artist.orEmpty(),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium,
        )
        if (showAlbum) {
            Text(
                text = album.orEmpty(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // A duration of zero or less gives an empty bar and avoids a division by zero. At position
        // 84_000 and duration 168_000 the bar is 0.5 full.
        LinearProgressIndicator(
            progress = { if (durationMs > 0L) position.toFloat() / durationMs else 0f },
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        )
        Row(modifier = Modifier.fillMaxWidth()) {
            Text(text = trackTime(position), style = MaterialTheme.typography.labelSmall)
            // The weighted spacer pushes the total time to the right edge, under the end of the
            // bar.
            Spacer(modifier = Modifier.weight(1f))
            Text(text = trackTime(durationMs), style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** Previous, play/pause and next buttons; each sends its [MusicCommand] to [onCommand]. */
@Composable
internal fun TransportRow(
    playing: Boolean,
    onCommand: (MusicCommand) -> Unit,
    modifier: Modifier = Modifier,
) {
    // spacedBy with CenterHorizontally keeps the three buttons together, centred in the row, with
    // a fixed gap between them.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(FemtoDimens.musicTransportGap, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(
            onClick = { onCommand(MusicCommand.SkipPrevious) },
            modifier = Modifier.size(FemtoDimens.musicTransportButton),
        ) {
            FemtoIcon(imageVector = Lucide.SkipBack, contentDescription = stringResource(R.string.music_skip_previous))
        }
        // The play/pause button is filled and has its own larger size. Its icon shows the action a
        // press will take: Pause while playing.
        FilledIconButton(
            onClick = { onCommand(MusicCommand.PlayPause) },
            modifier = Modifier.size(FemtoDimens.musicPlayButton),
        ) {
            FemtoIcon(
                imageVector = if (playing) Lucide.Pause else Lucide.Play,
                contentDescription = stringResource(R.string.music_play_pause),
            )
        }
        IconButton(
            onClick = { onCommand(MusicCommand.SkipNext) },
            modifier = Modifier.size(FemtoDimens.musicTransportButton),
        ) {
            FemtoIcon(imageVector = Lucide.SkipForward, contentDescription = stringResource(R.string.music_skip_next))
        }
    }
}

/** A large [icon] beside [label], the content of the card's tap-anywhere states. */
@Composable
internal fun TapPrompt(
    icon: ImageVector,
    label: String,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(FemtoDimens.cardPaddingCompact),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        FemtoIcon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(FemtoDimens.heroIconSize),
            tint = MaterialTheme.colorScheme.primary,
        )
        Text(text = label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.titleMedium)
    }
}

/** The position now: advanced from [positionMs] while playing, within the track's length. */
private fun livePosition(
    positionMs: Long,
    positionUpdateTimeMs: Long,
    playing: Boolean,
    playbackSpeed: Float,
    durationMs: Long,
): Long {
    val advanced =
        if (playing && positionUpdateTimeMs > 0L) {
            // positionUpdateTimeMs must be on the SystemClock.elapsedRealtime clock for this
            // difference to mean anything. For example, position 10_000 reported 5_000 ms ago at
            // speed 1.5 gives 10_000 + 7_500 = 17_500.
            positionMs + ((SystemClock.elapsedRealtime() - positionUpdateTimeMs) * playbackSpeed).toLong()
        } else {
            positionMs
        }
    // With a known duration, the position stays within 0..durationMs, so 170_000 with duration
    // 168_000 shows 168_000. With a duration of zero or less, only the lower bound of 0 applies.
    return if (durationMs > 0L) advanced.coerceIn(0L, durationMs) else advanced.coerceAtLeast(0L)
}

/** [ms] as minutes and seconds ("2:48"), with hours when it has them ("1:02:05"). */
private fun trackTime(ms: Long): String {
    // Integer division drops the part of a second, so 2_999 ms shows as 0:02.
    val totalSeconds = ms / 1_000L
    val hours = totalSeconds / 3_600L
    // The minutes wrap at 60 because the hours carry the rest. For example, 3_725_000 ms is 3_725
    // s, which is 1 h, 2 min and 5 s.
    val minutes = totalSeconds / 60L % 60L
    val seconds = totalSeconds % 60L
    // Minutes are padded only when hours come before them: 168_000 ms gives "2:48" and 3_725_000
    // ms gives "1:02:05".
    return if (hours > 0L) "%d:%02d:%02d".format(hours, minutes, seconds) else "%d:%02d".format(minutes, seconds)
}
