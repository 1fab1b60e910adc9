package io.github.talrolix.femto.ui.home.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.github.talrolix.femto.ui.theme.glanceCaption

/** The unit after a stat value ("km", "m"), smaller and dimmer than the value. */
@Composable
internal fun UnitSuffix(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Kept to one line and the caption style, so the unit never wraps under the value.
    Text(
        text,
        modifier = modifier,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        maxLines = 1,
        style = MaterialTheme.typography.glanceCaption(),
    )
}
