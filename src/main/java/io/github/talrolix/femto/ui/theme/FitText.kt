/*
 * Fits one line of text to the width its parent allows by measuring it off-screen and shrinking
 * the font until it stops overflowing. BoxWithConstraints supplies the pixel width, and the
 * remembered TextMeasurer lays the text out at each candidate size. The size found is cached until
 * the text, style, cap, width or measurer changes, and Text then draws it once, clipped.
 */
package io.github.talrolix.femto.ui.theme

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isSpecified

/**
 * One line of [text] in [style], no larger than [maxTextSize], shrunk in 10% steps (down to half)
 * until it fits the width it is given.
 */
@Composable
fun FitText(
    text: String,
    style: TextStyle,
    color: Color,
    maxTextSize: TextUnit,
    modifier: Modifier = Modifier,
) {
    val measurer = rememberTextMeasurer()
    BoxWithConstraints(modifier) {
        val maxWidth = constraints.maxWidth
        val fitted =
            remember(text, style, maxTextSize, maxWidth, measurer) {
                // Starts from the style's own size when it is set and below the cap; otherwise
                // starts from the cap.
                var size =
                    if (style.fontSize.isSpecified && style.fontSize.value < maxTextSize.value) style.fontSize else maxTextSize
                // The floor is half of the starting size, which is not always half of maxTextSize.
                val floor = size * 0.5f
                fun overflows(): Boolean =
                    measurer
                        .measure(
                            text,
                            style.copy(fontSize = size),
                            softWrap = false,
                            maxLines = 1,
                            constraints = Constraints(maxWidth = maxWidth),
                        ).hasVisualOverflow
                // Each pass multiplies the size by 0.9 while it is above the floor and still
                // overflowing. From 20sp the sizes run 18, 16.2, 14.58 and so on. After seven
                // steps the size reaches 9.57sp, at or under the 10sp floor, and the loop stops
                // even if the text still overflows. Clip then cuts off the rest.
                while (size.value > floor.value && overflows()) size *= 0.9f
                style.copy(fontSize = size)
            }
        Text(text = text, color = color, style = fitted, maxLines = 1, softWrap = false, overflow = TextOverflow.Clip)
    }
}
