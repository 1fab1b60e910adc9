/*
 * Renders a LicensesUiState and reports taps back as LicensesAction values, holding no state of
 * its own. A header row with a back button sits above the body. The body is either a centred
 * loading text or a lazy list: the libraries section, then the font and map-data notes. While
 * state.selected is non-null, an AlertDialog shows that library's licence text. Dismissing it and
 * pressing OK both only send Close, so the dialog goes away only once the caller clears selected.
 */
package io.github.talrolix.femto.ui.licenses

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Lucide
import io.github.talrolix.femto.R
import io.github.talrolix.femto.ui.theme.FemtoDimens
import io.github.talrolix.femto.ui.theme.FemtoIcon

/**
 * The open-source licenses: the shipped libraries (tap one for its licence text in a dialog), then
 * notes on the fonts and the map data.
 *
 * @param state the loaded libraries and the open one.
 * @param onAction opens or closes a licence text.
 * @param onBack leaves the screen.
 */
@Composable
fun LicensesScreen(
    state: LicensesUiState,
    onAction: (LicensesAction) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The header row is outside the loading branch, so the back button works while the file is
    // still loading.
    Column(modifier = modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                FemtoIcon(
                    Lucide.ArrowLeft,
                    stringResource(R.string.settings_back),
                    tint = MaterialTheme.colorScheme.onBackground,
                )
            }
            Text(text = stringResource(R.string.licenses_title), style = MaterialTheme.typography.titleLarge)
        }
        // While loading, the body shows only this text; the font and map-data notes appear only
        // once loading ends.
        if (state.isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(stringResource(R.string.licenses_loading))
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                item { SectionTitle(stringResource(R.string.licenses_section_libraries)) }
                // The section title always shows. An empty list gets the unavailable note instead
                // of rows, which is what a failed read or parse in LicensesViewModel leads to.
                if (state.libraries.isEmpty()) {
                    item { Note(stringResource(R.string.licenses_unavailable)) }
                }
                // The key is the library name, so names must be unique within the list, since
                // LazyColumn rejects duplicate keys. Tapping a row sends Open with the whole item,
                // which the view model copies into selected.
                items(state.libraries, key = { it.name }) { library ->
                    ListItem(
                        headlineContent = { Text(library.name) },
                        supportingContent = { Text("${library.version} · ${library.licenseName}") },
                        modifier = Modifier.clickable { onAction(LicensesAction.Open(library)) },
                    )
                }
                // These two sections show whether or not any libraries loaded. Each title and its
                // notes share one item, so they scroll as a block.
                item {
                    SectionTitle(stringResource(R.string.licenses_section_fonts))
                    Note(stringResource(R.string.licenses_fonts_note))
                }
                item {
                    SectionTitle(stringResource(R.string.licenses_section_map_data))
                    Note(stringResource(R.string.licenses_map_data_note))
                    Note(stringResource(R.string.licenses_webmap_notices))
                }
            }
        }
    }
    // The dialog is outside the Column, so it overlays the whole screen. Its text gets its own
    // vertical scroll, so a long licence scrolls inside the dialog rather than stretching it.
    state.selected?.let { library ->
        AlertDialog(
            onDismissRequest = { onAction(LicensesAction.Close) },
            confirmButton = {
                TextButton(onClick = { onAction(LicensesAction.Close) }) { Text(stringResource(android.R.string.ok)) }
            },
            title = { Text(library.name) },
            text = {
                Text(
                    text = library.licenseText,
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    style = MaterialTheme.typography.bodySmall,
                )
            },
        )
    }
}

/**
 * Primary-coloured heading, padded 12dp vertically to separate the sections, with the same
 * horizontal screen padding as the notes.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = FemtoDimens.screenPadding, vertical = 12.dp),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.titleSmall,
    )
}

/**
 * Body text with only 4dp vertical padding, so consecutive notes such as the two map-data ones
 * stack closely.
 */
@Composable
private fun Note(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = FemtoDimens.screenPadding, vertical = 4.dp),
        style = MaterialTheme.typography.bodyMedium,
    )
}
