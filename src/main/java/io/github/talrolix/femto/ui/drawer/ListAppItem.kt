package io.github.talrolix.femto.ui.drawer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import io.github.talrolix.femto.data.apps.AppEntry
import io.github.talrolix.femto.data.apps.DrawerLayout

/**
 * Content for a single app in the list, preceded by a letter marker when it starts a section.
 */
@Composable
internal fun LazyItemScope.ListAppItem(
    items: List<Any?>,
    index: Int,
    sectionIndices: Set<Int>,
    dimensions: DrawerDimensions,
    pinnedSet: Set<String>,
    hidden: Set<String>,
    onLaunch: (AppEntry) -> Unit,
    onTogglePin: (AppEntry) -> Unit,
    onToggleHide: (AppEntry) -> Unit,
    onOpenAppInfo: (AppEntry) -> Unit,
    onRequestUninstall: (AppEntry) -> Unit,
) {
    // The element at index must be an AppEntry, or the cast throws.
    val entry = items[index] as AppEntry
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // sectionIndices holds indexes into items, so it must be rebuilt whenever items is
        // reordered or filtered.
        if (index in sectionIndices) {
            // The marker goes inside the same Column as the app row, so it scrolls with that row
            // and no extra item is added before it.
            InlineLetterMarker(letter = sectionKeyOf(entry.label))
        }
        DrawerAppItem(
            entry = entry,
            layout = DrawerLayout.LIST,
            dimensions = dimensions,
            isPinned = entry.componentName.flattenToString() in pinnedSet,
            isHidden = entry.componentName.flattenToString() in hidden,
            onLaunch = { onLaunch(entry) },
            onTogglePin = { onTogglePin(entry) },
            onToggleHide = { onToggleHide(entry) },
            onOpenAppInfo = { onOpenAppInfo(entry) },
            onRequestUninstall = { onRequestUninstall(entry) },
        )
    }
}
