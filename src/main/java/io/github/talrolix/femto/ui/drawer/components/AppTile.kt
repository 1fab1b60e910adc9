package io.github.talrolix.femto.ui.drawer.components

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Pin
import io.github.talrolix.femto.data.apps.AppEntry
import io.github.talrolix.femto.ui.theme.FemtoIcon
import io.github.talrolix.femto.ui.theme.drawerBody

/**
 * The badge size is fixed for every icon preset, so it covers more of a small icon.
 */
private val PinBadgeSize = 18.dp

/**
 * A grid tile: the launcher icon of [entry] at [iconSize] with its one-line label below, and a pin
 * badge on the icon's corner when [isPinned].
 */
@Composable
internal fun AppTile(
    entry: AppEntry,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    iconSize: Dp,
    isPinned: Boolean,
    modifier: Modifier = Modifier,
) {
    // combinedClickable comes before padding, so the padded area also takes taps and long presses.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The Box sizes to the icon, so TopEnd puts the badge on the icon's corner, not the
        // tile's.
        Box {
            // Unspecified keeps the app's own icon colours; the label below names the app.
            Icon(
                painter = BitmapPainter(entry.icon.asImageBitmap()),
                contentDescription = null,
                modifier = Modifier.size(iconSize),
                tint = Color.Unspecified,
            )
            // Drawn after the icon, so the badge sits on top of it.
            if (isPinned) {
                FemtoIcon(
                    imageVector = Lucide.Pin,
                    contentDescription = null,
                    modifier = Modifier.size(PinBadgeSize).align(Alignment.TopEnd),
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
        }
        // One line with an ellipsis keeps every tile at the same height for a given icon size.
        Text(
            text = entry.label,
            color = MaterialTheme.colorScheme.onBackground,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.drawerBody(),
        )
    }
}
