package io.github.talrolix.femto.ui.drawer.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The width of the alphabet rail; the drawer body leaves this much room on its end edge. */
internal val indexRailWidth: Dp = 32.dp

/**
 * A vertical rail of section keys. Touching or dragging over it picks the key under the finger:
 * [onScrollToSection] fires each time the key changes, and [onActiveLetterChange] reports the held
 * key, then null on release. Every key gets an equal share of the height.
 */
@Composable
internal fun AlphabetIndexRail(
    sections: List<String>,
    onScrollToSection: (String) -> Unit,
    modifier: Modifier = Modifier,
    onActiveLetterChange: (String?) -> Unit = {},
) {
    // The pointerInput block restarts only when sections change. These holders let it call the
    // latest callbacks anyway.
    val scrollTo by rememberUpdatedState(onScrollToSection)
    val activeChange by rememberUpdatedState(onActiveLetterChange)
    Column(
        modifier = modifier
            .width(indexRailWidth)
            .fillMaxHeight()
            .pointerInput(sections) {
                // active resets for every gesture, so the first touch always reports its key, even
                // one repeated from the last gesture.
                awaitEachGesture {
                    var active: String? = null
                    // Maps a y position to the key whose share of the height holds it.
                    fun select(y: Float) {
                        // For example, with height 600, 26 keys and y 250: 250 / 600 * 26 = 10.8,
                        // giving index 10. coerceIn clamps drags past either end. sections must
                        // not be empty here, since coerceIn(0, -1) throws.
                        val index = (y / size.height * sections.size).toInt().coerceIn(0, sections.lastIndex)
                        val letter = sections[index]
                        if (letter != active) {
                            active = letter
                            activeChange(letter)
                            scrollTo(letter)
                        }
                    }
                    val down = awaitFirstDown()
                    // Consuming the down keeps an enclosing scrollable from taking the gesture.
                    down.consume()
                    select(down.position.y)
                    while (true) {
                        // Only the first pointer is followed. The gesture ends when it lifts or no
                        // longer appears in the event.
                        val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                        if (!change.pressed) break
                        change.consume()
                        select(change.position.y)
                    }
                    // Clears the held key so the floating indicator can hide.
                    activeChange(null)
                }
            },
    ) {
        sections.forEach { letter ->
            Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                Text(
                    text = letter,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
