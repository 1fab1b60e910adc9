package io.github.talrolix.femto.ui.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import io.github.talrolix.femto.ui.theme.FemtoDimens

/**
 * Music Card "connect" state — the whole card is a tappable prompt to connect a music source.
 *
 * @param onConnect Fires when the whole card is tapped.
 * @param showAlbum Whether the album line is part of the playing layout (drives height reserve).
 */
@Composable
fun MusicConnectState(
    onConnect: () -> Unit,
    showAlbum: Boolean,
) {
    // The transparent Surface makes the whole reserved area tappable, not just the prompt row,
    // because the reserve sits inside it.
    Surface(
        onClick = onConnect,
        modifier = Modifier.fillMaxWidth(),
        color = Color.Transparent,
    ) {
        // Without this reserve the card would shrink when switching from playing to connect,
        // shifting the cards below it.
        PlayingHeightReserve(
            showAlbum = showAlbum,
            content = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(FemtoDimens.cardSectionGap),
                ) {
                    TapPrompt(
                        icon = Icons.Filled.Tv,
                        label = "Tap to connect a music source",
                    )
                }
            },
        )
    }
}

/**
 * Music Card "empty" state — nothing is playing; tap to open the player.
 *
 * @param onPlay Fires when the whole card is tapped.
 * @param showAlbum Whether the album line is part of the playing layout (drives height reserve).
 */
@Composable
fun MusicEmptyState(
    onPlay: () -> Unit,
    showAlbum: Boolean,
) {
    Surface(
        onClick = onPlay,
        modifier = Modifier.fillMaxWidth(),
        color = Color.Transparent,
    ) {
        PlayingHeightReserve(
            showAlbum = showAlbum,
            content = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(FemtoDimens.cardSectionGap),
                ) {
                    TapPrompt(
                        icon = Icons.Filled.PlayArrow,
                        label = "Tap to open the player",
                    )
                }
            },
        )
    }
}

/**
 * Holds the Music Card at the playing-layout height while [content] is shorter. Only lengthens
 * the prompt/empty states; the reference height comes from measuring a playing-layout sample,
 * so the estimate never has to be exact.
 */
@Composable
private fun PlayingHeightReserve(
    showAlbum: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Measures the sample with no minimum size, then lays the prompt out at least that tall.
    val measurePolicy =
        remember {
            // The two slots destructure in the order given to Layout: the prompt content first,
            // the playing-layout sample second. Swapping that list swaps which one sets the
            // height.
            MultiContentMeasurePolicy { (promptMeasurables, sampleMeasurables), constraints ->
                val sampleHeight =
                    sampleMeasurables
                        .single()
                        .measure(constraints.copy(minHeight = 0, minWidth = 0))
                        .height
                // The sample height is clamped into the incoming constraints so the minimum never
                // exceeds maxHeight, which would make the constraints invalid. With minHeight 0,
                // maxHeight 300 and a 120 sample, the prompt gets a 120 minimum; with maxHeight
                // 100 it gets 100.
                val placeable =
                    promptMeasurables.single().measure(
                        constraints.copy(minHeight = sampleHeight.coerceIn(constraints.minHeight, constraints.maxHeight)),
                    )
                // Only the prompt is placed; the sample is measured for its height and never drawn
                // or hit-tested.
                layout(placeable.width, placeable.height) { placeable.placeRelative(0, 0) }
            }
        }
    Layout(
        contents = listOf(content, { PlayingHeightSample(showAlbum = showAlbum) }),
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}

/**
 * Skeleton of the playing card's metadata lane and transport row, used only to measure the
 * reference height the other states are padded to. Text values are placeholders — only the
 * structure's height matters.
 */
@Composable
private fun PlayingHeightSample(showAlbum: Boolean) {
    // Padding and spacing must match the playing card's compact layout, or the reserved height
    // drifts from the real one.
    Column(
        modifier = Modifier.padding(FemtoDimens.cardPaddingCompact),
        verticalArrangement = Arrangement.spacedBy(FemtoDimens.cardSectionGapCompact),
        horizontalAlignment = Alignment.Start,
    ) {
        // Empty strings, nulls and zero positions still lay out every row, so the height matches a
        // populated card as long as text stays single-line.
        MusicMetaAndProgress(
            "",
            null,
            "",
            null,
            null,
            0L,
            0L,
            0L,
            false,
            1.0f,
            showAlbum = showAlbum,
        )
        // No-op handler: this row is never shown, so events cannot fire from it.
        TransportRow(
            playing = false,
            onCommand = {},
        )
    }
}
