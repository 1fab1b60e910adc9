/*
 * Draws a pill-shaped strip filled with a packed ARGB calendar color. Its width comes from
 * FemtoDimens, and its height is left to the caller's modifier.
 */
package io.github.talrolix.femto.ui.home.components

import androidx.annotation.ColorInt
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import io.github.talrolix.femto.ui.theme.FemtoDimens

/** Narrow calendar-color indicator bar. */
@Composable
fun CalendarColorBar(
    @ColorInt color: Int,
    modifier: Modifier = Modifier,
) {
    // Clip runs before background so the fill takes the rounded shape.
    Box(
        modifier
            .width(FemtoDimens.calendarBarWidth)
            .clip(CircleShape)
            .background(Color(color)),
    )
}
