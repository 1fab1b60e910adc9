/*
 * Shared building blocks for the settings screens: a screen header, a category page with optional
 * back and reset buttons, and rows for actions, confirmations, chip choices, switches, sliders and
 * text entry. The rows hold no setting values themselves; each shows the value it is given and
 * reports a change through its callback, so the caller's state stays the only source of truth.
 * ConfirmActionRow, ResetRow and the category reset each keep a saveable open flag and show the
 * private ConfirmDialog while that flag is set. SliderRow and TextFieldRow keep a local draft that
 * is seeded from the incoming value and reseeded whenever that value changes.
 */
package io.github.talrolix.femto.ui.settings.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.RotateCcw
import io.github.talrolix.femto.R
import io.github.talrolix.femto.ui.theme.FemtoDimens
import io.github.talrolix.femto.ui.theme.FemtoIcon
import kotlin.math.roundToInt

/** The settings title with a back arrow calling [onBack]. */
@Composable
internal fun Header(onBack: () -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back button is sized to the minimum touch target, so the arrow stays easy to hit
        // even though the icon inside is small.
        IconButton(onClick = onBack, modifier = Modifier.size(FemtoDimens.minTouchTarget)) {
            FemtoIcon(Lucide.ArrowLeft, stringResource(R.string.settings_back))
        }
        Text(stringResource(R.string.settings_title), style = MaterialTheme.typography.headlineMedium)
    }
}

/**
 * A category's page: [title], a back arrow when [onBack] is given, a reset button when [onReset]
 * is given (it asks first), then the scrolling [content].
 */
@Composable
internal fun SettingsCategoryDetail(
    title: String,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    onReset: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // The flag is saveable, so an open confirmation survives a configuration change such as a
    // rotation. Only this composable sets it to true, and only the dialog's buttons or dismissal
    // set it back to false.
    var confirmReset by rememberSaveable { mutableStateOf(false) }
    Column(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (onBack != null) {
                IconButton(onClick = onBack) {
                    FemtoIcon(Lucide.ArrowLeft, stringResource(R.string.settings_category_back))
                }
            }
            Text(
                text = title,
                modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                style = MaterialTheme.typography.titleLarge,
            )
            if (onReset != null) {
                IconButton(onClick = { confirmReset = true }) {
                    FemtoIcon(Lucide.RotateCcw, stringResource(R.string.settings_reset_section))
                }
            }
        }
        // Only the content area scrolls and takes the remaining height through weight, so the
        // title row stays fixed at the top. The weight works only if the caller's modifier bounds
        // the height.
        Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            content()
        }
    }
    // The dialog appears only while a reset handler is given. It passes onReset straight through
    // as the confirm action, and the dismiss callback clears the flag.
    if (confirmReset && onReset != null) {
        ConfirmDialog(
            title = stringResource(R.string.settings_reset_section_confirm_title),
            message = stringResource(R.string.settings_reset_section_confirm_message, title),
            onConfirm = onReset,
            onDismiss = { confirmReset = false },
        )
    }
}

/** The small trailing [icon] of a settings row. */
@Composable
internal fun TrailingIcon(icon: ImageVector, modifier: Modifier = Modifier) {
    // A null content description makes the icon decorative, so accessibility services read only
    // the row's own text.
    FemtoIcon(icon, null, modifier.size(FemtoDimens.inlineIconSize))
}

/** A row that runs [onClick], with an optional [summary]. */
@Composable
internal fun ActionRow(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    summary: String? = null,
    trailing: @Composable () -> Unit = primitivesTrailingChevron,
    enabled: Boolean = true,
) {
    // Passing enabled to clickable turns off both the tap and its Button role when the row is
    // disabled. Supporting content is built only for a non-null summary, so a row without one
    // keeps its single-line height.
    ListItem(
        headlineContent = { Text(label) },
        modifier = modifier.clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        supportingContent = summary?.let { { Text(it) } },
        trailingContent = trailing,
        colors = ListItemDefaults.colors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
    )
}

/** The reset-everything row; [onClick] runs once the driver confirms. */
@Composable
internal fun ResetRow(onClick: () -> Unit, modifier: Modifier = Modifier) {
    ConfirmActionRow(
        label = stringResource(R.string.settings_reset_to_defaults),
        confirmTitle = stringResource(R.string.settings_reset_confirm_title),
        confirmMessage = stringResource(R.string.settings_reset_confirm_message),
        onConfirm = onClick,
        modifier = modifier,
    )
}

/** An [ActionRow] whose [onConfirm] runs only after the confirmation dialog. */
@Composable
internal fun ConfirmActionRow(
    label: String,
    confirmTitle: String,
    confirmMessage: String,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    summary: String? = null,
) {
    // The state is the same kind of saveable flag as confirmReset above. The tap only opens the
    // dialog, and onConfirm runs later from the dialog's confirm button.
    var asking by rememberSaveable { mutableStateOf(false) }
    ActionRow(
        label = label,
        onClick = { asking = true },
        modifier = modifier,
        summary = summary,
        trailing = primitivesEmptyContent,
    )
    if (asking) {
        ConfirmDialog(confirmTitle, confirmMessage, onConfirm = onConfirm, onDismiss = { asking = false })
    }
}

/** Asks [title]/[message]; the confirm button runs [onConfirm], both buttons close it. */
@Composable
private fun ConfirmDialog(
    title: String,
    message: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Tapping outside the dialog or pressing back also reaches onDismiss. The confirm button calls
    // onDismiss before onConfirm, so the open flag is already cleared when the action runs, even
    // if the action changes what is on screen.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    onDismiss()
                    onConfirm()
                },
                content = primitivesResetConfirmButton,
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = primitivesCancelButton) },
        title = { Text(title) },
        text = { Text(message) },
    )
}

/** A smaller heading between groups of a page. */
@Composable
internal fun Subheader(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(top = 16.dp, bottom = 4.dp),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
    )
}

/** A titled group: one chip per option of [options], [selected] marked, picking calls [onSelect]. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun <T> OptionRow(
    title: String,
    options: List<T>,
    selected: T,
    label: @Composable (T) -> String,
    onSelect: (T) -> Unit,
    summary: String? = null,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(title, style = MaterialTheme.typography.bodyLarge)
        if (summary != null) Text(summary, style = MaterialTheme.typography.bodySmall)
        // FlowRow wraps the chips onto more lines when they do not fit the width.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Equality decides the marked chip. With enum options exactly one chip is marked, and
            // if selected is not in options no chip is marked.
            options.forEach { option ->
                FilterChip(
                    selected = option == selected,
                    onClick = { onSelect(option) },
                    label = { Text(label(option)) },
                )
            }
        }
    }
}

/** A switch row showing [checked]; toggling calls [onCheckedChange]. */
@Composable
internal fun SwitchRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    summary: String? = null,
) {
    // The whole row is the click target with the Switch role, and the Switch gets a null
    // onCheckedChange so it only displays the state. That way a tap anywhere toggles the setting
    // exactly once, sending the inverse of checked.
    ListItem(
        headlineContent = { Text(title) },
        modifier = Modifier.clickable(role = Role.Switch) { onCheckedChange(!checked) },
        supportingContent = summary?.let { { Text(it) } },
        trailingContent = { Switch(checked = checked, onCheckedChange = null) },
        colors = ListItemDefaults.colors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
    )
}

/**
 * A slider over [range] in [step]s showing [valueText] of the current [value]; the new value is
 * sent through [onValueChange] when the drag ends.
 */
@Composable
internal fun SliderRow(
    title: String,
    value: Int,
    range: IntRange,
    valueText: @Composable (Int) -> String,
    onValueChange: (Int) -> Unit,
    step: Int = 1,
    summary: String? = null,
) {
    // The draft is keyed on value: it is reset whenever the stored value changes and otherwise
    // follows the thumb, so the label updates live during a drag.
    var dragged by remember(value) { mutableFloatStateOf(value.toFloat()) }
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
            // The float is rounded before display, so a thumb position that lands just under a
            // whole number still shows that number.
            Text(valueText(dragged.roundToInt()), style = MaterialTheme.typography.bodyMedium)
        }
        if (summary != null) Text(summary, style = MaterialTheme.typography.bodySmall)
        // Slider steps counts the stops between the two ends, hence the minus one. For example,
        // 0..100 with step 10 gives 100 / 10 - 1 = 9 inner stops, which makes 11 positions at 0,
        // 10 and so on up to 100. The callback fires once, when the drag ends, with the rounded
        // draft, not on every move.
        Slider(
            value = dragged,
            onValueChange = { dragged = it },
            valueRange = range.first.toFloat()..range.last.toFloat(),
            steps = (range.last - range.first) / step - 1,
            onValueChangeFinished = { onValueChange(dragged.roundToInt()) },
        )
    }
}

/**
 * A text field seeded with [value]; save sends the typed text through [onSave], clear calls
 * [onClear]. [status] tells what is stored.
 */
@Composable
internal fun TextFieldRow(
    label: @Composable () -> Unit,
    value: String,
    hint: String,
    status: String,
    onSave: (String) -> Unit,
    onClear: () -> Unit,
    saveContent: @Composable RowScope.() -> Unit,
    clearContent: @Composable RowScope.() -> Unit,
) {
    // The draft is keyed on value, so after a save or a clear changes the stored value the field
    // reseeds to show it. Being saveable, unsaved typing survives a configuration change.
    var text by rememberSaveable(value) { mutableStateOf(value) }
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.fillMaxWidth(),
            label = label,
            placeholder = { Text(hint) },
            singleLine = true,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(status, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
            // Save needs some non-blank typed text, so whitespace alone cannot be sent.
            TextButton(onClick = { onSave(text) }, enabled = text.isNotBlank(), content = saveContent)
            // Clear checks the stored value rather than the draft, so it stays enabled while
            // something is stored even if the field has been emptied.
            TextButton(onClick = onClear, enabled = value.isNotEmpty(), content = clearContent)
        }
    }
}
