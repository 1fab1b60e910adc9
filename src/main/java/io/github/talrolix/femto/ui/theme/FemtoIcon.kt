/*
 * Draws the app's icons through the Material Icon, tinted by default with the surrounding content
 * colour, so each icon matches the text around it unless a tint is given.
 */
package io.github.talrolix.femto.ui.theme

import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** The app's icon: a Material [Icon] of [imageVector] in [tint]. */
@Composable
fun FemtoIcon(
    imageVector: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    Icon(imageVector = imageVector, contentDescription = contentDescription, modifier = modifier, tint = tint)
}
