package io.github.talrolix.femto.ui.drawer.components

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Pin
import io.github.talrolix.femto.data.apps.AppEntry
import io.github.talrolix.femto.ui.theme.FemtoDimens
import io.github.talrolix.femto.ui.theme.FemtoIcon
import io.github.talrolix.femto.ui.theme.drawerBody

private val DefaultListIconSize = 40.dp
private val PinIndicatorSize = 20.dp

/**
 * A flat row for the drawer's main app list. Renders the launcher [entry] icon at
 * [iconSize], the label, and a pin indicator when [isPinned]. Labels are kept to a
 * single line and ellipsized when they exceed the row width.
 *
 * @param entry The launchable app to display.
 * @param onClick Invoked on tap.
 * @param modifier Applied to the row.
 * @param onLongClick Invoked on long-press; null to disable.
 * @param iconSize Edge length of the launcher icon.
 * @param isPinned Whether to show a pin indicator.
 */
@Composable
fun AppListRow(
    entry: AppEntry,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    iconSize: Dp = DefaultListIconSize,
    isPinned: Boolean = false,
) {
    // combinedClickable comes before padding, so the padded area is also tappable. heightIn keeps
    // the row at least a minimum touch target tall even when the icon and text are smaller.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(min = FemtoDimens.minTouchTarget)
                .combinedClickable(onClick = onClick, onLongClick = onLongClick)
                .padding(horizontal = FemtoDimens.screenPadding, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Color.Unspecified stops Icon from tinting the launcher bitmap with the content color, so
        // the app's own colors show. The label doubles as the icon's content description.
        Icon(
            painter = BitmapPainter(entry.icon.asImageBitmap()),
            contentDescription = entry.label,
            modifier = Modifier.size(iconSize),
            tint = Color.Unspecified,
        )
        // weight(1f) gives the label only the width left after the icon and pin. A long label then
        // ellipsizes instead of pushing the pin off the row.
        Text(
            text = entry.label,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onBackground,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.drawerBody(),
        )
        // When not pinned, no trailing slot or spacing is added and the label takes that width.
        if (isPinned) {
            FemtoIcon(
                imageVector = Lucide.Pin,
                // Purely decorative indicator, so it carries no content description.
                contentDescription = null,
                modifier = Modifier.size(PinIndicatorSize),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
