package io.github.talrolix.femto.ui.drawer

import android.content.ComponentName
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.apps.AppEntry
import io.github.talrolix.femto.data.apps.DrawerIconSize
import io.github.talrolix.femto.data.apps.DrawerLayout
import io.github.talrolix.femto.ui.drawer.components.AlphabetIndexRail
import io.github.talrolix.femto.ui.drawer.components.AppItemMenu
import io.github.talrolix.femto.ui.drawer.components.AppListRow
import io.github.talrolix.femto.ui.drawer.components.AppTile
import io.github.talrolix.femto.ui.drawer.components.DrawerSectionHeader
import io.github.talrolix.femto.ui.drawer.components.FloatingLetterIndicator
import io.github.talrolix.femto.ui.drawer.components.PinnedDock
import io.github.talrolix.femto.ui.drawer.components.RecentAppsRow
import io.github.talrolix.femto.ui.drawer.components.indexRailWidth
import io.github.talrolix.femto.ui.home.components.FemtoHorizontalDivider
import io.github.talrolix.femto.ui.theme.FemtoDimens
import io.github.talrolix.femto.ui.theme.drawerBody
import kotlinx.coroutines.launch

/** Test tag on the loading indicator. */
internal const val APP_DRAWER_PROGRESS_TEST_TAG: String = "app-drawer-progress"

/** The tile width and the grid/list icon sizes for an icon size preset. */
internal fun DrawerIconSize.dimensions(): DrawerDimensions =
  when (this) {
    // The tile width and both icon sizes grow together across presets, and the tile stays wider
    // than its grid icon.
    DrawerIconSize.SMALL -> DrawerDimensions(96.dp, 48.dp, 32.dp)
    DrawerIconSize.MEDIUM -> DrawerDimensions(120.dp, 64.dp, 40.dp)
    DrawerIconSize.LARGE -> DrawerDimensions(160.dp, 88.dp, 56.dp)
  }

/**
 * The app drawer body: a page-filling body (state/filter/scroll) with the pinned dock ([PinnedDock])
 * below it.
 *
 * @param uiState the data/lifecycle state.
 * @param layout the rendering layout ([DrawerLayout.GRID] or [DrawerLayout.LIST]).
 * @param iconSize the icon size preset, determining the tile width and the icon sizes.
 * @param pinned the pinned components in pin order (rendered in the dock).
 * @param hidden the hidden `ComponentName.flattenToString()` set (filtered out unless [showHidden]).
 * @param showHidden whether hidden apps are shown as well.
 * @param query the current filter query.
 * @param onLaunch launches an app's main activity.
 * @param onTogglePin flips the pinned state of an app.
 * @param onToggleHide flips the hidden state of an app.
 * @param onOpenAppInfo opens the system App-Info screen for an app.
 * @param onRequestUninstall requests uninstallation of an app.
 * @param onReorderPins writes a new pin-order list (dock drag-reorder).
 * @param onRetry retries loading after an error.
 */
@Composable
public fun AppDrawerContent(
  uiState: AppDrawerUiState,
  layout: DrawerLayout,
  iconSize: DrawerIconSize,
  pinned: List<String>,
  hidden: Set<String>,
  showHidden: Boolean,
  query: String,
  onLaunch: (ComponentName) -> Unit,
  onTogglePin: (ComponentName) -> Unit,
  onToggleHide: (ComponentName) -> Unit,
  onOpenAppInfo: (ComponentName) -> Unit,
  onRequestUninstall: (ComponentName) -> Unit,
  onReorderPins: (List<String>) -> Unit,
  onRetry: () -> Unit,
  modifier: Modifier = Modifier,
) {
  when (uiState) {
    is AppDrawerUiState.Content ->
      // Both the body and the dock live inside one page-filling Column, so the dock is a column
      // sibling of the body (no overlay).
      ContentState(
        apps = uiState.apps,
        layout = layout,
        iconSize = iconSize,
        pinned = pinned,
        hidden = hidden,
        showHidden = showHidden,
        query = query,
        recentApps = uiState.recentApps,
        onLaunch = onLaunch,
        onTogglePin = onTogglePin,
        onToggleHide = onToggleHide,
        onOpenAppInfo = onOpenAppInfo,
        onRequestUninstall = onRequestUninstall,
        onReorderPins = onReorderPins,
        modifier = modifier,
      )
    // Loading and Error replace the whole drawer, so no dock is shown in either state.
    AppDrawerUiState.Loading -> LoadingState(modifier)
    AppDrawerUiState.Error -> ErrorState(onRetry, modifier)
  }
}

@Composable
private fun LoadingState(modifier: Modifier = Modifier) {
  Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
    // Tests locate the loading state by this tag.
    CircularProgressIndicator(modifier = Modifier.testTag(APP_DRAWER_PROGRESS_TEST_TAG))
  }
}

/**
 * The body (filtered grid/list + alphabet rail) plus the pinned dock. The dock is hidden when no
 * pinned app resolves.
 */
@Composable
private fun ContentState(
  apps: List<AppEntry>,
  layout: DrawerLayout,
  iconSize: DrawerIconSize,
  pinned: List<String>,
  hidden: Set<String>,
  showHidden: Boolean,
  query: String,
  recentApps: List<AppEntry>,
  onLaunch: (ComponentName) -> Unit,
  onTogglePin: (ComponentName) -> Unit,
  onToggleHide: (ComponentName) -> Unit,
  onOpenAppInfo: (ComponentName) -> Unit,
  onRequestUninstall: (ComponentName) -> Unit,
  onReorderPins: (List<String>) -> Unit,
  modifier: Modifier = Modifier,
) {
  // The page-filling body + dock column. An empty app list shows only a centered message;
  // `return@Column` skips the rest of the column, the dock included.
  Column(modifier = modifier.fillMaxSize()) {
    if (apps.isEmpty()) {
      CenteredMessage(stringResource(R.string.drawer_no_apps))
      // This exits before the dock is built, so an empty app list shows no dock even when pins are
      // stored.
      return@Column
    }
    // A set gives constant-time pin lookups for each rendered item; it is rebuilt only when
    // `pinned` changes.
    val pinnedSet = remember(pinned) { pinned.toSet() }
    // The hidden filter is recomputed only when the list/flags change.
    val visibleApps = remember(apps, hidden, showHidden) {
      // Hidden entries are matched by `flattenToString()`, the same string form used for `hidden`,
      // pin keys and lazy item keys.
      if (showHidden) apps else apps.filter { it.componentName.flattenToString() !in hidden }
    }
    val visibleRecent = remember(recentApps, hidden, showHidden) {
      if (showHidden) recentApps else recentApps.filter { it.componentName.flattenToString() !in hidden }
    }
    // Filters and ranks the visible apps by the query.
    val filteredApps = remember(visibleApps, query) { filterAndRank(visibleApps, query) { it.label } }
    // The alphabet rail is hidden during a search query; its sections are derived from the rendered list.
    val blank = query.isBlank()
    // A non-blank query yields an empty map, which keeps `showRail` false and leaves the rail with
    // no targets. Section indices refer to positions in `filteredApps`, so they are recomputed
    // whenever that list changes.
    val sectionStarts = remember(filteredApps, blank) { if (blank) sectionStartIndices(filteredApps) { it.label } else emptyMap() }
    // A single section gives the rail nothing to jump between, so the rail needs at least two
    // sections.
    val showRail = sectionStarts.size > 1
    // Zero width when the rail is absent lets the content use the full width.
    val railWidth = if (showRail) indexRailWidth else 0.dp
    // Recent apps appear only with a blank query, and only once hidden ones are removed.
    val showRecent = blank && visibleRecent.isNotEmpty()
    // The weight gives the body all height left over after the dock, so the dock keeps its natural
    // height at the bottom.
    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
      // An empty search result replaces only the body; the dock below still renders.
      if (filteredApps.isEmpty()) {
        CenteredMessage(stringResource(R.string.drawer_no_matches))
      } else {
        val dimensions = iconSize.dimensions()
        val sectionKeys = remember(sectionStarts) { sectionStarts.keys.toList() }
        val sectionIndices = remember(sectionStarts) { sectionStarts.values.toSet() }
        val effective = effectiveLayout(layout, query)
        // Both scroll states are hoisted so the rail can programmatically jump the list to a section.
        val gridState = rememberLazyGridState()
        // Both scroll states are remembered on every pass, so switching the effective layout keeps
        // each one's position. The rail scrolls only the state of the layout currently shown.
        val listState = rememberLazyListState()
        val scope = rememberCoroutineScope()
        // The leading block owns the horizontal inset in LIST layout; in GRID it stays full-bleed.
        val leadingPadding = if (effective == DrawerLayout.GRID) 0.dp else FemtoDimens.screenPadding
        val leadingContent =
          if (!blank) null else (
            @Composable {
              DrawerLeadingSections(
                showRecent = showRecent,
                recentApps = visibleRecent,
                iconSize = iconSize,
                pinnedSet = pinnedSet,
                hidden = hidden,
                onLaunch = onLaunch,
                onTogglePin = onTogglePin,
                onToggleHide = onToggleHide,
                onOpenAppInfo = onOpenAppInfo,
                onRequestUninstall = onRequestUninstall,
                horizontalPadding = leadingPadding,
              )
            })
        // The leading block, when present, is one lazy item ahead of the apps and shifts every rail jump.
        val leadingItemCount = if (leadingContent != null) 1 else 0
        // Leave room on the end edge for the rail so icons/labels aren't clipped under it.
        val contentModifier = Modifier
          .fillMaxSize()
          .padding(end = railWidth)
        when (effective) {
          DrawerLayout.GRID -> GridApps(
            apps = filteredApps,
            pinnedSet = pinnedSet,
            hidden = hidden,
            dimensions = dimensions,
            onLaunch = onLaunch,
            onTogglePin = onTogglePin,
            onToggleHide = onToggleHide,
            onOpenAppInfo = onOpenAppInfo,
            onRequestUninstall = onRequestUninstall,
            modifier = contentModifier,
            state = gridState,
            leading = leadingContent,
          )
          DrawerLayout.LIST -> ListApps(
            apps = filteredApps,
            pinnedSet = pinnedSet,
            hidden = hidden,
            dimensions = dimensions,
            sectionIndices = sectionIndices,
            onLaunch = onLaunch,
            onTogglePin = onTogglePin,
            onToggleHide = onToggleHide,
            onOpenAppInfo = onOpenAppInfo,
            onRequestUninstall = onRequestUninstall,
            modifier = contentModifier,
            state = listState,
            leading = leadingContent,
          )
        }
        if (showRail) {
          // The letter currently pressed on the rail, set by the rail and cleared on release.
          var floatingLetter by remember { mutableStateOf<String?>(null) }
          AlphabetIndexRail(
            sections = sectionKeys,
            onScrollToSection = { letter ->
              // Scroll the active layout so the tapped section lands at the top.
              sectionStarts[letter]?.let { sectionIndex ->
                scope.launch {
                  when (effective) {
                    // Section indices come from `filteredApps`, but the lazy list may hold the
                    // leading block as item 0. The offset realigns them, so a section starting at
                    // app index 5 scrolls to lazy item 6 when the leading block is present. A rail
                    // only exists for a blank query, which is also the only case with a leading
                    // block, so the offset is 1 whenever this runs.
                    DrawerLayout.GRID -> gridState.scrollToItem(sectionIndex + leadingItemCount)
                    DrawerLayout.LIST -> listState.scrollToItem(sectionIndex + leadingItemCount)
                  }
                }
              }
            },
            modifier = Modifier.align(Alignment.CenterEnd),
            onActiveLetterChange = { floatingLetter = it },
          )
          // The active letter is shown as a bubble centered over the body.
          floatingLetter?.let { letter -> FloatingLetterIndicator(letter = letter, modifier = Modifier.align(Alignment.Center)) }
        }
      }
    }
    // The pinned dock below the body, in stored pin order.
    val dockApps = rememberDockApps(apps, pinned)
    if (dockApps.isNotEmpty()) {
      PinnedDock(dockApps, iconSize, onLaunch, onTogglePin, onReorderPins)
    }
  }
}

/** The pinned dock apps, resolved in stored pin order. */
@Composable
private fun rememberDockApps(apps: List<AppEntry>, pinned: List<String>): List<AppEntry> =
  remember(apps, pinned) { resolveByOrder(apps, pinned) { it.componentName.flattenToString() } }

/** The all-apps leading block, rendered only for a blank query and emitted by [GridApps]/[ListApps] as their leading content. */
@Composable
private fun DrawerLeadingSections(
  showRecent: Boolean,
  recentApps: List<AppEntry>,
  iconSize: DrawerIconSize,
  pinnedSet: Set<String>,
  hidden: Set<String>,
  onLaunch: (ComponentName) -> Unit,
  onTogglePin: (ComponentName) -> Unit,
  onToggleHide: (ComponentName) -> Unit,
  onOpenAppInfo: (ComponentName) -> Unit,
  onRequestUninstall: (ComponentName) -> Unit,
  horizontalPadding: Dp,
  modifier: Modifier = Modifier,
) {
  // The header is always emitted, so the block is non-empty even without recent apps.
  Column(modifier = modifier.fillMaxWidth()) {
    // The divider belongs to the recent row and is omitted with it.
    if (showRecent) {
      RecentAppsRow(
        recentApps = recentApps,
        iconSize = iconSize,
        pinnedSet = pinnedSet,
        hidden = hidden,
        onLaunch = onLaunch,
        onTogglePin = onTogglePin,
        onToggleHide = onToggleHide,
        onOpenAppInfo = onOpenAppInfo,
        onRequestUninstall = onRequestUninstall,
        contentPadding = horizontalPadding,
      )
      FemtoHorizontalDivider()
    }
    DrawerSectionHeader(
      label = stringResource(R.string.drawer_all_apps),
      contentPadding = horizontalPadding,
    )
  }
}

@Composable
private fun GridApps(
  apps: List<AppEntry>,
  pinnedSet: Set<String>,
  hidden: Set<String>,
  dimensions: DrawerDimensions,
  onLaunch: (ComponentName) -> Unit,
  onTogglePin: (ComponentName) -> Unit,
  onToggleHide: (ComponentName) -> Unit,
  onOpenAppInfo: (ComponentName) -> Unit,
  onRequestUninstall: (ComponentName) -> Unit,
  modifier: Modifier = Modifier,
  state: LazyGridState = rememberLazyGridState(),
  leading: (@Composable () -> Unit)? = null,
) {
  // Fixed-size cells mean the column count follows the available width divided by the tile width
  // plus gutters, after the rail padding.
  LazyVerticalGrid(
    columns = GridCells.FixedSize(dimensions.tileWidth),
    modifier = modifier,
    state = state,
    contentPadding = PaddingValues(FemtoDimens.screenPadding),
    verticalArrangement = Arrangement.spacedBy(FemtoDimens.gridGutter),
    horizontalArrangement = Arrangement.spacedBy(FemtoDimens.gridGutter),
  ) {
    // The all-apps block is a single leading item spanning the full grid width.
    if (leading != null) {
      // The full-line span keeps the leading block from occupying a single fixed-size cell.
      item(key = "drawer-leading", span = { GridItemSpan(maxLineSpan) }, contentType = "leading") {
        leading()
      }
    }
    // Lazy keys must be unique within the grid, so two entries with the same component string
    // would collide. This key also lets item state such as an open menu follow its app when the
    // list reorders.
    items(apps, key = { it.componentName.flattenToString() }) { entry ->
      DrawerAppItem(
        entry = entry,
        layout = DrawerLayout.GRID,
        dimensions = dimensions,
        isPinned = entry.componentName.flattenToString() in pinnedSet,
        isHidden = entry.componentName.flattenToString() in hidden,
        onLaunch = onLaunch,
        onTogglePin = onTogglePin,
        onToggleHide = onToggleHide,
        onOpenAppInfo = onOpenAppInfo,
        onRequestUninstall = onRequestUninstall,
      )
    }
  }
}

@Composable
private fun ListApps(
  apps: List<AppEntry>,
  pinnedSet: Set<String>,
  hidden: Set<String>,
  dimensions: DrawerDimensions,
  sectionIndices: Set<Int>,
  onLaunch: (ComponentName) -> Unit,
  onTogglePin: (ComponentName) -> Unit,
  onToggleHide: (ComponentName) -> Unit,
  onOpenAppInfo: (ComponentName) -> Unit,
  onRequestUninstall: (ComponentName) -> Unit,
  modifier: Modifier = Modifier,
  state: LazyListState = rememberLazyListState(),
  leading: (@Composable () -> Unit)? = null,
) {
  LazyColumn(
    modifier = modifier,
    state = state,
    contentPadding = PaddingValues(vertical = FemtoDimens.gridGutter),
  ) {
    // The all-apps block is a single leading item above the filtered apps.
    if (leading != null) {
      // This uses the same key as in the grid. Only one of the two layouts is composed at a time.
      item(key = "drawer-leading", contentType = "leading") { leading() }
    }
    // The index counts from the first app, not the leading item, which matches the indices in
    // `sectionIndices`.
    itemsIndexed(
      apps,
      // itemsIndexed so the index can be matched against the section start indices.
      key = { _, entry -> entry.componentName.flattenToString() },
    ) { index, entry ->
      val component = entry.componentName.flattenToString()
      // An inline letter marker opens each section's first item.
      if (index in sectionIndices) {
        // The marker sits inside the same lazy item as the app row, so rail jumps land on the
        // marker rather than below it.
        InlineLetterMarker(letter = sectionKeyOf(entry.label))
      }
      DrawerAppItem(
        entry = entry,
        layout = DrawerLayout.LIST,
        dimensions = dimensions,
        isPinned = component in pinnedSet,
        isHidden = component in hidden,
        onLaunch = onLaunch,
        onTogglePin = onTogglePin,
        onToggleHide = onToggleHide,
        onOpenAppInfo = onOpenAppInfo,
        onRequestUninstall = onRequestUninstall,
      )
    }
  }
}

/** The inline letter marker, displaying the section key above each letter's first item in the LIST. */
@Composable
internal fun InlineLetterMarker(letter: String, modifier: Modifier = Modifier) {
  Text(
    text = letter,
    modifier = modifier
      .fillMaxWidth()
      .padding(horizontal = FemtoDimens.screenPadding, vertical = 4.dp),
    color = MaterialTheme.colorScheme.primary,
    style = MaterialTheme.typography.titleSmall,
  )
}

/**
 * One app item: the tile or row plus its long-press context menu ([AppItemMenu]), wrapped in a
 * [Box] so the menu anchors to the item. The dimensions carry the per-layout icon size.
 */
@Composable
internal fun DrawerAppItem(
  entry: AppEntry,
  layout: DrawerLayout,
  dimensions: DrawerDimensions,
  isPinned: Boolean,
  isHidden: Boolean,
  onLaunch: (ComponentName) -> Unit,
  onTogglePin: (ComponentName) -> Unit,
  onToggleHide: (ComponentName) -> Unit,
  onOpenAppInfo: (ComponentName) -> Unit,
  onRequestUninstall: (ComponentName) -> Unit,
  modifier: Modifier = Modifier,
) {
  // Each item holds its own menu flag; a long press opens only that item's menu.
  var menuVisible by remember { mutableStateOf(false) }
  Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
    when (layout) {
      DrawerLayout.GRID -> AppTile(
        entry = entry, onClick = { onLaunch(entry.componentName) }, onLongClick = { menuVisible = true },
        iconSize = dimensions.gridIconSize, isPinned = isPinned,
      )
      DrawerLayout.LIST -> AppListRow(
        entry = entry, onClick = { onLaunch(entry.componentName) }, onLongClick = { menuVisible = true },
        iconSize = dimensions.listIconSize, isPinned = isPinned,
      )
    }
    // The menu is composed for every item but stays collapsed until `menuVisible` is set.
    // Dismissing it only clears the flag.
    AppItemMenu(
      entry = entry,
      isPinned = isPinned,
      isHidden = isHidden,
      expanded = menuVisible,
      onDismiss = { menuVisible = false },
      onTogglePin = onTogglePin,
      onToggleHide = onToggleHide,
      onOpenAppInfo = onOpenAppInfo,
      onRequestUninstall = onRequestUninstall,
    )
  }
}

@Composable
private fun ErrorState(onRetry: () -> Unit, modifier: Modifier = Modifier) {
  Column(
    modifier = modifier
      .fillMaxSize()
      .padding(FemtoDimens.screenPadding),
    verticalArrangement = Arrangement.Center,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Text(
      text = stringResource(R.string.drawer_load_error),
      color = MaterialTheme.colorScheme.onSurface,
      textAlign = TextAlign.Center,
      style = MaterialTheme.typography.drawerBody(),
    )
    Button(
      onClick = onRetry,
      modifier = Modifier
        .padding(top = FemtoDimens.gridGutter)
        .defaultMinSize(minWidth = FemtoDimens.minTouchTarget, minHeight = FemtoDimens.minTouchTarget),
    ) {
      Text(stringResource(R.string.drawer_retry))
    }
  }
}

@Composable
private fun CenteredMessage(text: String, modifier: Modifier = Modifier) {
  // Filling the size lets the message center within whichever container holds it: the whole column
  // for no apps, or the weighted body for no matches.
  Box(
    modifier = modifier
      .fillMaxSize()
      .padding(FemtoDimens.screenPadding),
    contentAlignment = Alignment.Center,
  ) {
    Text(
      text = text,
      color = MaterialTheme.colorScheme.onSurface,
      textAlign = TextAlign.Center,
      style = MaterialTheme.typography.drawerBody(),
    )
  }
}
