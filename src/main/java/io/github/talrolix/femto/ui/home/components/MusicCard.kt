/*
 * Renders the home screen's media card inside a glass-styled surface and chooses its content from
 * the MusicCardState it is given: a connect prompt, an empty state, or the playing layout. All
 * user actions are passed up through callbacks, so the card holds no playback state of its own. In
 * the playing layout a single row places the album art beside the metadata and progress column,
 * and the transport controls sit below it. The art's width is derived from the available width so
 * that the metadata column never drops below its minimum width.
 */
package io.github.talrolix.femto.ui.home.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.rememberHazeState

import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.display.MotionTier
import io.github.talrolix.femto.data.music.MusicCardState
import io.github.talrolix.femto.data.music.MusicCommand
import io.github.talrolix.femto.data.music.NowPlaying
import io.github.talrolix.femto.data.music.sourceLabel
import io.github.talrolix.femto.ui.theme.FemtoDimens
import io.github.talrolix.femto.ui.theme.FemtoTheme
import io.github.talrolix.femto.ui.theme.PreviewLightDark
import io.github.talrolix.femto.ui.theme.PreviewTextStress

import kotlinx.coroutines.flow.StateFlow

/**
 * Test tag placed on the album art.
 */
internal const val MUSIC_ART_TAG = "music-card-art"

/**
 * Test tag placed on the meta column.
 */
internal const val MUSIC_META_TAG = "music-card-meta"

/**
 * Serves both as the spacing between art and metadata and as a term in the art width calculation.
 * The two uses must stay equal, or the metadata column could get less than its minimum width.
 */
private val RowContentGap = 16.dp

/**
 * Media card that shows a connect prompt, an empty state, or the currently playing session.
 */
@Suppress("LongParameterList")
@Composable
fun MusicCard(
    state: MusicCardState,
    onCommand: (MusicCommand) -> Unit,
    onConnect: () -> Unit,
    onLaunchSource: (String) -> Unit,
    onExpand: () -> Unit,
    onPlay: () -> Unit,
    modifier: Modifier = Modifier,
    hazeState: HazeState = rememberHazeState(),
    glassConfig: GlassConfig = GlassConfig(),
    spectrum: StateFlow<FloatArray>? = null,
    showAlbum: Boolean = true,
    showArt: Boolean = true,
    motionTier: MotionTier = MotionTier.STANDARD,
    stationary: Boolean = false,
) {
    // The same large shape goes to glassChrome and to the Surface so that the blur and the clip
    // match. The Surface colour is transparent so that the glass effect shows through.
    Surface(
        modifier =
            modifier.glassChrome(
                shape = MaterialTheme.shapes.large,
                hazeState = hazeState,
                glass = glassConfig,
            ),
        shape = MaterialTheme.shapes.large,
        color = Color.Transparent,
        contentColor = MaterialTheme.colorScheme.onSurface,
    ) {
        // The when is exhaustive over the three card states. Only the Playing branch receives the
        // spectrum, art, motion and stationary options.
        when (state) {
            MusicCardState.NeedsPermission -> MusicConnectState(onConnect = onConnect, showAlbum = showAlbum)
            MusicCardState.NoActiveSession -> MusicEmptyState(onPlay = onPlay, showAlbum = showAlbum)
            is MusicCardState.Playing ->
                PlayingState(
                    playing = state.nowPlaying,
                    onCommand = onCommand,
                    onLaunchSource = onLaunchSource,
                    onExpand = onExpand,
                    spectrum = spectrum,
                    showAlbum = showAlbum,
                    showArt = showArt,
                    tier = motionTier,
                    stationary = stationary,
                )
        }
    }
}

/**
 * Lays out a live session. The art width is derived from the measured width, and the whole card
 * opens the source app when clicked.
 */
@Suppress("LongParameterList")
@Composable
private fun PlayingState(
    playing: NowPlaying,
    onCommand: (MusicCommand) -> Unit,
    onLaunchSource: (String) -> Unit,
    onExpand: () -> Unit,
    spectrum: StateFlow<FloatArray>?,
    showAlbum: Boolean,
    showArt: Boolean,
    tier: MotionTier,
    stationary: Boolean,
) {
    // The label is resolved once and used twice: in the spoken click action and as the source
    // label in the metadata column.
    val sourceLabelText = sourceLabel(playing.packageName)
    val sourceActionLabel = stringResource(R.string.music_open_source, sourceLabelText)
    // BoxWithConstraints exposes maxWidth for the art calculation. Padding is applied after
    // clickable, so the click area and ripple include the padding.
    BoxWithConstraints(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable(onClickLabel = sourceActionLabel) { onLaunchSource(playing.packageName) }
                .padding(FemtoDimens.cardPaddingCompact),
    ) {
        // Cap the art's width so the meta column always keeps at least its minimum width
        // beside it; never larger than the regular art size and never negative.
        val artFixedSpan =
            if (showArt) {
                (
                    minOf(
                        this.maxWidth - FemtoDimens.musicMetaMinWidth - RowContentGap,
                        FemtoDimens.musicArtSize,
                    )
                ).coerceAtLeast(0.dp)
            } else {
                // When the art is hidden the span is never used, so zero is enough. Worked example
                // of the branch above: if maxWidth minus the meta minimum and the 16dp gap leaves
                // 40dp, the art is capped at 40dp. If that result is negative, it is clamped to
                // 0dp.
                0.dp
            }

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(FemtoDimens.cardSectionGapCompact),
        ) {
            // The row takes its minimum intrinsic height so the art and the meta column share one height.
            Row(
                modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(RowContentGap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With the art hidden, the metadata column's weight gives it the full row width.
                if (showArt) {
                    ZeroIntrinsicHeight {
                        // Passing true for matchHeightConstraintsFirst makes the square try the
                        // height constraint before the width. Together with the sizeIn caps, this
                        // keeps the art inside both the row height and artFixedSpan.
                        AlbumArt(
                            state = playing,
                            // Bounded by the computed span and the art size; aspectRatio keeps it square.
                            modifier =
                                Modifier
                                    .testTag(MUSIC_ART_TAG)
                                    .sizeIn(maxWidth = artFixedSpan, maxHeight = FemtoDimens.musicArtSize)
                                    .aspectRatio(1f, true),
                            onClick = onExpand,
                            tier = tier,
                        )
                    }
                }

                // weight(1f) gives this column whatever width is left after the art and the gap.
                MusicMetaAndProgress(
                    sourceLabel = sourceLabelText,
                    sourceIcon = playing.sourceIcon,
                    title = playing.title,
                    artist = playing.artist,
                    album = playing.album,
                    positionMs = playing.positionMs,
                    durationMs = playing.durationMs,
                    positionUpdateTimeMs = playing.positionUpdateTimeMs,
                    playing = playing.isPlaying,
                    playbackSpeed = playing.playbackSpeed,
                    showAlbum = showAlbum,
                    onClick = onExpand,
                    tier = tier,
                    stationary = stationary,
                    modifier = Modifier.weight(1f).testTag(MUSIC_META_TAG),
                )
            }

            // The spectrum, when present, is drawn behind the transport row.
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart,
            ) {
                // With no spectrum flow, nothing is drawn behind the controls.
                if (spectrum != null) {
                    // matchParentSize does not take part in measuring the Box. The spectrum
                    // therefore fills exactly the area that the transport row defines.
                    SpectrumBackground(
                        spectrumFlow = spectrum,
                        modifier =
                            Modifier
                                .matchParentSize(),
                    )
                }
                // Declared after the spectrum, so it is drawn on top of it. Its measured size also
                // sets the Box's size.
                TransportRow(
                    playing = playing.isPlaying,
                    onCommand = onCommand,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * Preview of the playing state using every default optional argument. The long title exercises
 * two-line text under the stress preview.
 */
@PreviewLightDark
@PreviewTextStress
@Composable
private fun MusicCardPlayingPreview() {
    FemtoTheme {
        MusicCard(
            state =
                MusicCardState.Playing(
                    nowPlaying =
                        NowPlaying(
                            packageName = "com.spotify.music",
                            title = "A title long enough to exercise two-line marquee text",
                            artist = "Artist",
                            album = "Album",
                            positionMs = 12_000L,
                            durationMs = 180_000L,
                            isPlaying = true,
                        ),
                ),
            onCommand = {},
            onConnect = {},
            onLaunchSource = {},
            onExpand = {},
            onPlay = {},
        )
    }
}

/**
 * Preview of the state with no active session, shown in light and dark themes and under text
 * stress.
 */
@PreviewLightDark
@PreviewTextStress
@Composable
private fun MusicCardEmptyPreview() {
    FemtoTheme {
        MusicCard(
            state = MusicCardState.NoActiveSession,
            onCommand = {},
            onConnect = {},
            onLaunchSource = {},
            onExpand = {},
            onPlay = {},
        )
    }
}
