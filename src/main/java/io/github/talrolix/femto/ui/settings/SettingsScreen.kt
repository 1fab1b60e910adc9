package io.github.talrolix.femto.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.talrolix.femto.data.fonts.FontSlot
import io.github.talrolix.femto.ui.settings.components.AppearanceSection
import io.github.talrolix.femto.ui.settings.components.Header
import io.github.talrolix.femto.ui.settings.components.LocationSection
import io.github.talrolix.femto.ui.settings.components.MapSection
import io.github.talrolix.femto.ui.settings.components.PanelsSection
import io.github.talrolix.femto.ui.settings.components.ScreenSection
import io.github.talrolix.femto.ui.settings.components.SettingsCategoryDetail
import io.github.talrolix.femto.ui.settings.components.SettingsCategoryList
import io.github.talrolix.femto.ui.settings.components.SystemSection
import io.github.talrolix.femto.ui.settings.components.UnitsSection
import io.github.talrolix.femto.ui.settings.components.UpdatesSection
import io.github.talrolix.femto.ui.theme.FemtoDimens
import io.github.talrolix.femto.ui.theme.FemtoTheme
import io.github.talrolix.femto.ui.theme.PreviewLightDark

/** Minimum available width (dp) at which the wide two-pane layout is used. */
private val SettingsWidePaneBreakpoint = 640.dp

/** Width of the category rail in the wide layout. */
private val SettingsRailWidth = 200.dp

/**
 * Settings screen content: header, then the category browser. Pure UI; emits
 * [SettingsAction]s.
 *
 * The browser adapts to the available width: at [SettingsWidePaneBreakpoint] and
 * above, a category rail sits beside the selected category's detail ([SettingsWidePane]);
 * below it, the rail is full-frame and transitions into a detail page
 * ([SettingsNarrowPane]). The selection and the narrow detail toggle are held here
 * so they outlive a layout change.
 *
 * @param uiState Current settings state.
 * @param onAction Dispatches [SettingsAction]s.
 * @param onBack Invoked from the header's back arrow.
 * @param onOpenNotificationAccess Opens the system notification-access settings screen.
 * @param onOpenSystemSettings Opens the system settings screen.
 * @param onOpenFontPicker Opens the font picker sub-screen for a slot.
 * @param onOpenDiagnostics Opens the in-app diagnostics log sub-screen.
 * @param onOpenLicenses Opens the licenses screen.
 * @param onOpenDocument Opens a [SettingsDocument] in the in-app viewer — used by the
 *   Map, Updates and System sections.
 * @param modifier Modifier applied to the root container.
 * @param initialCategory Category to open on initially, or `null` for the default —
 *   the first category. Seeds the remembered selection on entry only.
 */
@Composable
fun SettingsScreen(
    uiState: SettingsUiState,
    onAction: (SettingsAction) -> Unit,
    onBack: () -> Unit,
    onOpenNotificationAccess: () -> Unit,
    onOpenSystemSettings: () -> Unit,
    onOpenFontPicker: (FontSlot) -> Unit,
    onOpenDiagnostics: () -> Unit,
    onOpenLicenses: () -> Unit,
    onOpenDocument: (SettingsDocument) -> Unit,
    modifier: Modifier = Modifier,
    initialCategory: SettingsCategoryId? = null,
) {
    // The surface fills the whole frame so the container colour sits behind both layouts.
    Surface(modifier = modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surfaceContainerLow) {
        Column(
            modifier = Modifier.fillMaxSize().padding(FemtoDimens.screenPadding),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            Header(onBack)

            // The entries are rebuilt on every recomposition of this screen. Each one captures the
            // current uiState and callbacks, so the detail content always reflects the latest
            // state.
            val categoryEntries = settingsCategoryEntries(
                uiState = uiState,
                onAction = onAction,
                onOpenFontPicker = onOpenFontPicker,
                onOpenSystemSettings = onOpenSystemSettings,
                onOpenNotificationAccess = onOpenNotificationAccess,
                onOpenDiagnostics = onOpenDiagnostics,
                onOpenLicenses = onOpenLicenses,
                onOpenDocument = onOpenDocument,
            )
            // rememberSaveable keeps the selection across recomposition, configuration change and
            // saved-state restore. initialCategory only seeds it on first entry, so a later change
            // to that argument is ignored. The default is the first enum constant, not the first
            // item of categoryEntries.
            val selectedId = rememberSaveable {
                mutableStateOf(initialCategory ?: SettingsCategoryId.entries.first())
            }
            // When a category was requested, the narrow layout opens straight on its detail page
            // instead of the rail. The wide layout ignores this flag, but it stays held here, so
            // shrinking to narrow later still shows the right page.
            val showCategoryDetail = rememberSaveable {
                mutableStateOf(initialCategory != null)
            }
            // Only the Updates category can carry a badge, and only while
            // uiState.updates.updateOffered is true. Otherwise no category is badged.
            val badgedCategories = if (uiState.updates.updateOffered) {
                setOf(SettingsCategoryId.UPDATES)
            } else {
                emptySet()
            }

            // weight(1f) gives the browser whatever height remains below the header. Measuring
            // maxWidth here lets the layout swap between panes on a resize or rotation, while the
            // state above is kept.
            BoxWithConstraints(modifier = Modifier.fillMaxWidth().weight(1f)) {
                // The comparison is inclusive, so exactly 640dp already uses the wide two-pane
                // layout.
                if (maxWidth >= SettingsWidePaneBreakpoint) {
                    SettingsWidePane(
                        entries = categoryEntries,
                        selectedId = selectedId.value,
                        onSelect = { selectedId.value = it },
                        onAction = onAction,
                        badged = badgedCategories,
                    )
                } else {
                    // Selecting a category also steps into its detail page. Back only clears the
                    // detail flag, so the last category stays selected on the rail.
                    SettingsNarrowPane(
                        entries = categoryEntries,
                        selectedId = selectedId.value,
                        showDetail = showCategoryDetail.value,
                        onSelect = {
                            selectedId.value = it
                            showCategoryDetail.value = true
                        },
                        onBack = { showCategoryDetail.value = false },
                        onAction = onAction,
                        badged = badgedCategories,
                    )
                }
            }
        }
    }
}

/** Two-pane browser: category rail beside the selected category's detail. */
@Composable
private fun SettingsWidePane(
    entries: List<SettingsCategoryEntry>,
    selectedId: SettingsCategoryId,
    onSelect: (SettingsCategoryId) -> Unit,
    onAction: (SettingsAction) -> Unit,
    modifier: Modifier = Modifier,
    badged: Set<SettingsCategoryId> = emptySet(),
) {
    Row(
        modifier = modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(FemtoDimens.screenPadding),
        verticalAlignment = Alignment.Top,
    ) {
        // The rail keeps a fixed width, and the Row gives the detail pane the rest of the width.
        SettingsCategoryList(
            selectedId = selectedId,
            onSelect = onSelect,
            modifier = Modifier.width(SettingsRailWidth).fillMaxHeight(),
            badged = badged,
        )
        // Every id the rail can select must have an entry in entries. If it doesn't, first throws
        // NoSuchElementException instead of rendering nothing.
        val entry = entries.first { it.id == selectedId }
        val sectionId = entry.id.sectionId
        SettingsCategoryDetail(
            title = stringResource(entry.id.titleRes),
            modifier = Modifier.weight(1f).fillMaxHeight(),
            onReset = if (sectionId != null) {
                // Keyed on onAction and sectionId, so the reset lambda keeps its identity between
                // recompositions and is rebuilt only when the category's section changes. A
                // category with a null sectionId passes null, which gives SettingsCategoryDetail
                // no reset callback.
                remember(onAction, sectionId) { { onAction(SettingsAction.ResetSection(sectionId)) } }
            } else {
                null
            },
            content = entry.content,
        )
    }
}

/** Single-pane browser: the category rail full-frame, stepping into a detail page. */
@Composable
private fun SettingsNarrowPane(
    entries: List<SettingsCategoryEntry>,
    selectedId: SettingsCategoryId,
    showDetail: Boolean,
    onSelect: (SettingsCategoryId) -> Unit,
    onBack: () -> Unit,
    onAction: (SettingsAction) -> Unit,
    modifier: Modifier = Modifier,
    badged: Set<SettingsCategoryId> = emptySet(),
) {
    Box(modifier = modifier.fillMaxSize()) {
        if (showDetail) {
            // Same lookup as the wide pane. A selectedId with no matching entry throws here when
            // the detail page opens.
            val entry = entries.first { it.id == selectedId }
            val sectionId = entry.id.sectionId
            SettingsCategoryDetail(
                title = stringResource(entry.id.titleRes),
                modifier = Modifier.fillMaxSize(),
                onBack = onBack,
                onReset = if (sectionId != null) {
                    // Same keyed reset callback as the wide pane. It is null for categories
                    // without a section.
                    remember(onAction, sectionId) { { onAction(SettingsAction.ResetSection(sectionId)) } }
                } else {
                    null
                },
                content = entry.content,
            )
        } else {
            SettingsCategoryList(
                selectedId = selectedId,
                onSelect = onSelect,
                modifier = Modifier.fillMaxSize(),
                badged = badged,
            )
        }
    }
}

/** Builds the ordered category entries, wiring each group to its composable section. */
@Suppress("LongParameterList")
@Composable
private fun settingsCategoryEntries(
    uiState: SettingsUiState,
    onAction: (SettingsAction) -> Unit,
    onOpenFontPicker: (FontSlot) -> Unit,
    onOpenSystemSettings: () -> Unit,
    onOpenNotificationAccess: () -> Unit,
    onOpenDiagnostics: () -> Unit,
    onOpenLicenses: () -> Unit,
    onOpenDocument: (SettingsDocument) -> Unit,
): List<SettingsCategoryEntry> = listOf(
    SettingsCategoryEntry(SettingsCategoryId.APPEARANCE) {
        // Appearance is the only section given the font picker callback.
        AppearanceSection(uiState, onAction, onOpenFontPicker)
    },
    SettingsCategoryEntry(SettingsCategoryId.SCREEN) {
        ScreenSection(uiState, onAction)
    },
    SettingsCategoryEntry(SettingsCategoryId.UNITS) {
        UnitsSection(uiState, onAction)
    },
    SettingsCategoryEntry(SettingsCategoryId.MAP) {
        // Map, Updates and System are the sections that open documents in the in-app viewer.
        MapSection(uiState, onAction, onOpenDocument)
    },
    SettingsCategoryEntry(SettingsCategoryId.LOCATION) {
        LocationSection(uiState, onAction)
    },
    SettingsCategoryEntry(SettingsCategoryId.PANELS) {
        // Panels is given onOpenSystemSettings so it can open the system settings screen.
        PanelsSection(uiState, onAction, onOpenSystemSettings)
    },
    SettingsCategoryEntry(SettingsCategoryId.UPDATES) {
        UpdatesSection(uiState, onAction, onOpenDocument)
    },
    SettingsCategoryEntry(SettingsCategoryId.SYSTEM) {
        // Unlike the other sections, System receives no uiState. It only dispatches actions and
        // opens other screens.
        SystemSection(
            onAction = onAction,
            onOpenNotificationAccess = onOpenNotificationAccess,
            onOpenSystemSettings = onOpenSystemSettings,
            onOpenDiagnostics = onOpenDiagnostics,
            onOpenLicenses = onOpenLicenses,
            onOpenDocument = onOpenDocument,
        )
    },
)

@PreviewLightDark
@Composable
private fun SettingsScreenPreview() {
    FemtoTheme {
        // No initialCategory is passed, so the preview starts on the first category. In the narrow
        // layout it shows the rail, not a detail page.
        SettingsScreen(
            uiState = SettingsUiState.initial,
            onAction = {},
            onBack = {},
            onOpenNotificationAccess = {},
            onOpenSystemSettings = {},
            onOpenFontPicker = {},
            onOpenDiagnostics = {},
            onOpenLicenses = {},
            onOpenDocument = {},
        )
    }
}
