package io.github.talrolix.femto.ui.drawer.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A section title of the drawer ("Recent", "All apps"), inset by [contentPadding] on both sides. */
@Composable
internal fun DrawerSectionHeader(
    label: String,
    contentPadding: Dp,
    modifier: Modifier = Modifier,
) {
    // The horizontal inset is the caller's contentPadding. RecentAppsRow passes its row padding
    // here, so the title lines up with the first tile.
    Text(
        text = label,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = contentPadding, vertical = 8.dp),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.titleSmall,
    )
}
