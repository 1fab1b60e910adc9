package io.github.talrolix.femto.ui.settings.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.github.talrolix.femto.R
import io.github.talrolix.femto.ui.common.UpdateBadge
import io.github.talrolix.femto.ui.settings.SettingsCategoryId
import io.github.talrolix.femto.ui.theme.FemtoDimens

/**
 * Vertically scrollable list of [SettingsCategoryListItem] rows for every
 * [SettingsCategoryId].
 *
 * @param selectedId The currently selected category.
 * @param onSelect Invoked with the category when a row is clicked.
 * @param modifier Modifier applied to the underlying column.
 * @param badged Categories marked with a trailing [UpdateBadge].
 */
@Composable
public fun SettingsCategoryList(
    selectedId: SettingsCategoryId,
    onSelect: (SettingsCategoryId) -> Unit,
    modifier: Modifier = Modifier,
    badged: Set<SettingsCategoryId> = emptySet(),
) {
    // verticalScroll keeps every category reachable when the rows are taller than the available
    // height.
    Column(
        modifier = modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Rows always follow the declaration order of SettingsCategoryId, and every entry gets a
        // row. Ids in badged that match no entry have no effect.
        SettingsCategoryId.entries.forEach { category ->
            SettingsCategoryListItem(
                title = stringResource(category.titleRes),
                selected = category == selectedId,
                onClick = { onSelect(category) },
                badged = category in badged,
            )
        }
    }
}

/**
 * Full-width selectable row used inside [SettingsCategoryList]. The selected
 * row is filled with `secondaryContainer`; unselected rows sit on the surface
 * container.
 *
 * @param title Category label rendered on the left.
 * @param selected Whether this row is the currently active category.
 * @param onClick Invoked when the row is activated.
 * @param modifier Modifier applied to the row container.
 * @param badged Draw a trailing [UpdateBadge] dot.
 */
@Composable
private fun SettingsCategoryListItem(
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    badged: Boolean = false,
) {
    val containerColor =
        if (selected) {
            MaterialTheme.colorScheme.secondaryContainer
        } else {
            MaterialTheme.colorScheme.surfaceContainerLow
        }
    // Each content color pairs with the container chosen above so the text keeps its contrast in
    // both states.
    val contentColor =
        if (selected) {
            MaterialTheme.colorScheme.onSecondaryContainer
        } else {
            MaterialTheme.colorScheme.onSurface
        }
    // Screen readers announce this formatted phrase, which replaces the bare title as the row's
    // description.
    val selectDescription = stringResource(R.string.settings_category_select, title)
    // Order matters: background comes before padding so the fill covers the full row, and
    // selectable comes before padding so the whole row, including its 16dp inset, is clickable.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(min = FemtoDimens.minTouchTarget)
                .background(containerColor, MaterialTheme.shapes.large)
                .selectable(
                    selected = selected,
                    role = Role.Tab,
                    onClick = onClick,
                ).semantics(mergeDescendants = false) { contentDescription = selectDescription }
                .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(1f, fill = false),
            color = contentColor,
            style = MaterialTheme.typography.titleMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (badged) {
            UpdateBadge()
        }
    }
}
