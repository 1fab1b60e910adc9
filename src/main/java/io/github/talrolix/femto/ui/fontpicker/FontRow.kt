/*
 * Draws the picker's rows: Google Fonts families and installed families both go through one
 * private row layout. That layout shows a one-line title, an optional caption, and at its end
 * either a spinner while busy or a check when selected. For a failed download, the category
 * caption is replaced by a notice in the error colour. Installed rows are never busy and always
 * carry the same system caption.
 */
package io.github.talrolix.femto.ui.fontpicker

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.Lucide
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.fonts.GoogleFontFamily
import io.github.talrolix.femto.data.fonts.SystemFontFamily
import io.github.talrolix.femto.ui.theme.FemtoDimens
import io.github.talrolix.femto.ui.theme.FemtoIcon

/**
 * A Google Fonts family in the picker: its name and category (or the failed-download notice),
 * a spinner while it downloads, a check when it is the slot's choice.
 */
@Composable
fun FontRow(
    family: GoogleFontFamily,
    selected: Boolean,
    downloading: Boolean,
    downloadFailed: Boolean,
    onChoose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // When the download failed, the notice stands where the category was, so the category is
    // hidden until a retry clears the failure.
    PickerRow(
        title = family.family,
        caption = if (downloadFailed) stringResource(R.string.font_download_failed) else family.category,
        captionIsError = downloadFailed,
        selected = selected,
        busy = downloading,
        onChoose = onChoose,
        modifier = modifier,
    )
}

/** An installed font family in the picker; choosing it needs no download. */
@Composable
fun InstalledFontRow(
    family: SystemFontFamily,
    selected: Boolean,
    onChoose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    PickerRow(
        title = family.familyName,
        caption = stringResource(R.string.font_picker_system),
        captionIsError = false,
        selected = selected,
        busy = false,
        onChoose = onChoose,
        modifier = modifier,
    )
}

@Composable
private fun PickerRow(
    title: String,
    caption: String,
    captionIsError: Boolean,
    selected: Boolean,
    busy: Boolean,
    onChoose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clicks are off while busy, so a second tap cannot start another choice of the same family
    // during its download. The row keeps at least the minimum touch-target height even with no
    // caption.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(min = FemtoDimens.minTouchTarget)
                .clickable(enabled = !busy, onClick = onChoose)
                .padding(horizontal = FemtoDimens.screenPadding, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The text column takes all width the trailing item leaves, so a long title is cut with an
        // ellipsis instead of pushing the spinner or check out.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // An empty caption draws no second line, for example a family whose category is empty.
            if (caption.isNotEmpty()) {
                Text(
                    text = caption,
                    style = MaterialTheme.typography.bodySmall,
                    color = if (captionIsError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        when {
            // Busy takes precedence over selected, so a row that is both shows only the spinner. A
            // row that is neither has no trailing item.
            busy -> CircularProgressIndicator(modifier = Modifier.size(FemtoDimens.inlineIconSize), strokeWidth = 2.dp)
            selected -> FemtoIcon(
                imageVector = Lucide.Check,
                contentDescription = stringResource(R.string.font_picker_selected),
                modifier = Modifier.size(FemtoDimens.inlineIconSize),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
