/*
 * Renders a DiagnosticsUiState as a scrolling report. With problems-only on, each section is first
 * cut down by problemsOf, and sections left with nothing are dropped. Each remaining section
 * becomes a foldable card, and its payload type picks the body: a placeholder text, fact rows,
 * permission rows plus extras, or log lines with a copy button. Permission rows become statuses
 * through permissionValue, and both the filter and problemCount also use it. As a result, the rows
 * shown, the rows kept by the filter and the number in the summary all follow one rule. titleOf
 * maps each SectionId to its title string.
 */
package io.github.talrolix.femto.ui.diagnostics

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.ChevronDown
import com.composables.icons.lucide.ChevronUp
import com.composables.icons.lucide.Lucide
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.diagnostics.DiagnosticFact
import io.github.talrolix.femto.data.diagnostics.DiagnosticSection
import io.github.talrolix.femto.data.diagnostics.FactHealth
import io.github.talrolix.femto.data.diagnostics.FactValue
import io.github.talrolix.femto.data.diagnostics.PermissionRow
import io.github.talrolix.femto.data.diagnostics.SectionId
import io.github.talrolix.femto.data.diagnostics.SectionPayload
import io.github.talrolix.femto.ui.diagnostics.components.DiagnosticsSummary
import io.github.talrolix.femto.ui.diagnostics.components.copyLogsToClipboard
import io.github.talrolix.femto.ui.theme.FemtoDimens
import io.github.talrolix.femto.ui.theme.FemtoIcon
import kotlinx.coroutines.launch

/**
 * The diagnostics report: a back arrow and title, the [DiagnosticsSummary], then every section
 * with its facts, "collecting" or "unavailable". With problems-only, only WARNING and ERROR facts
 * (and denied dangerous permissions) show.
 */
@Composable
internal fun DiagnosticsScreen(
    uiState: DiagnosticsUiState,
    onAction: (DiagnosticsAction) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // problemsOf returns null for collecting, unavailable and log sections, so none of those
    // appear while the filter is on.
    val sections = if (uiState.problemsOnly) uiState.sections.mapNotNull(::problemsOf) else uiState.sections
    Column(
        modifier = modifier.fillMaxSize().padding(FemtoDimens.screenPadding),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = ComposableSingletonsDiagnosticsScreen.backIcon)
            Text(stringResource(R.string.diagnostics_title), style = MaterialTheme.typography.headlineSmall)
        }
        DiagnosticsSummary(uiState, onAction)
        // weight(1f) gives the list whatever height is left below the header and summary, so only
        // the list scrolls.
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
            // The empty message is only shown in problems-only mode. An empty unfiltered list
            // renders nothing.
            if (uiState.problemsOnly && sections.isEmpty()) {
                item { Text(stringResource(R.string.diagnostics_no_problems)) }
            }
            // Section ids serve as lazy keys, so they must be unique within the list.
            items(sections, key = { it.id }) { section -> SectionCard(section) }
        }
    }
}

/** One section: its title (tap to fold) and its content. */
@Composable
private fun SectionCard(section: DiagnosticSection) {
    // Keyed by section id and saved across configuration changes. Each section starts expanded,
    // and a fold survives a refresh, because the id stays the same.
    var expanded by rememberSaveable(section.id) { mutableStateOf(true) }
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().clickable { expanded = !expanded },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(titleOf(section.id)),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
            )
            FemtoIcon(
                if (expanded) Lucide.ChevronUp else Lucide.ChevronDown,
                stringResource(if (expanded) R.string.diagnostics_collapse_section else R.string.diagnostics_expand_section),
            )
        }
        if (expanded) SectionContent(section)
    }
}

@Composable
private fun SectionContent(section: DiagnosticSection) {
    // A null payload means the collector for this section has not finished yet.
    when (val payload = section.payload) {
        null -> Text(stringResource(R.string.diagnostics_section_collecting))
        SectionPayload.Unavailable -> Text(stringResource(R.string.diagnostics_section_unavailable))
        is SectionPayload.Facts -> {
            payload.facts.forEach { FactRow(it) }
            // Only the music section shows this extra hint, and only after its facts.
            if (section.id == SectionId.MUSIC) {
                Text(stringResource(R.string.diagnostics_spectrum_hint), style = MaterialTheme.typography.bodySmall)
            }
        }
        is SectionPayload.PermissionTable -> {
            // Shows the part of the permission name after the last dot. For example,
            // "android.permission.CAMERA" is labelled "CAMERA"; a name with no dot is shown whole.
            payload.rows.forEach { row ->
                FactRow(DiagnosticFact(row.name.substringAfterLast('.'), permissionValue(row)))
            }
            payload.extras.forEach { FactRow(it) }
        }
        is SectionPayload.LogTail -> {
            // Copying to the clipboard suspends, so it runs in a scope tied to this composition
            // and is cancelled if the section leaves it.
            val clipboard = LocalClipboard.current
            val scope = rememberCoroutineScope()
            TextButton(onClick = { scope.launch { copyLogsToClipboard(clipboard, payload.lines) } }) {
                Text(stringResource(R.string.diagnostics_copy_logs))
            }
            // Every log line is composed at once inside this section's single lazy item, so a long
            // tail is not virtualised.
            payload.lines.forEach {
                Text(it, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
            }
        }
    }
}

@Composable
private fun FactRow(fact: DiagnosticFact) {
    // The label takes 40% of the row width and the value takes 60%, whatever the lengths of the
    // texts.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(fact.label, modifier = Modifier.weight(0.4f), style = MaterialTheme.typography.bodyMedium)
        val value = fact.value
        // Plain text values keep the default colour. Only statuses are tinted by their health.
        Text(
            text = when (value) {
                is FactValue.Text -> value.value
                is FactValue.Status -> value.value
            },
            modifier = Modifier.weight(0.6f),
            style = MaterialTheme.typography.bodyMedium,
            color = if (value is FactValue.Status) healthColor(value.health) else Color.Unspecified,
        )
    }
}

/**
 * INFO is left unspecified, so an informational status looks like plain text.
 */
@Composable
private fun healthColor(health: FactHealth): Color = when (health) {
    FactHealth.OK -> MaterialTheme.colorScheme.primary
    FactHealth.WARNING -> MaterialTheme.colorScheme.tertiary
    FactHealth.ERROR -> MaterialTheme.colorScheme.error
    FactHealth.INFO -> Color.Unspecified
}

/** A permission row as a status: granted is OK, a denied dangerous permission a warning. */
private fun permissionValue(row: PermissionRow): FactValue.Status = when {
    row.granted -> FactValue.Status("granted", FactHealth.OK)
    row.dangerous -> FactValue.Status("denied", FactHealth.WARNING)
    else -> FactValue.Status("denied", FactHealth.INFO)
}

/**
 * Plain text values are never problems. Only a status with WARNING or ERROR health is.
 */
private fun isProblem(value: FactValue): Boolean =
    value is FactValue.Status && (value.health == FactHealth.WARNING || value.health == FactHealth.ERROR)

/** [section] cut down to its problems, or null when it has none. */
private fun problemsOf(section: DiagnosticSection): DiagnosticSection? {
    // A section survives only if at least one fact, permission row or extra survives the filter. A
    // permission table with no problem rows but a problem extra is kept, with an empty rows list.
    val payload = when (val payload = section.payload) {
        is SectionPayload.Facts -> SectionPayload.Facts(payload.facts.filter { isProblem(it.value) })
            .takeIf { it.facts.isNotEmpty() }
        is SectionPayload.PermissionTable -> SectionPayload.PermissionTable(
            payload.rows.filter { isProblem(permissionValue(it)) },
            payload.extras.filter { isProblem(it.value) },
        ).takeIf { it.rows.isNotEmpty() || it.extras.isNotEmpty() }
        else -> null
    }
    // copy keeps the section id, so the lazy key and the saved fold state still match.
    return payload?.let { section.copy(payload = it) }
}

/**
 * Follows the same rules as problemsOf but works on the unfiltered sections. For example, one
 * WARNING fact plus one denied dangerous permission adds 2. Collecting, unavailable and log
 * sections add 0.
 */
internal fun problemCount(sections: List<DiagnosticSection>): Int = sections.sumOf { section ->
    when (val payload = section.payload) {
        is SectionPayload.Facts -> payload.facts.count { isProblem(it.value) }
        is SectionPayload.PermissionTable ->
            payload.rows.count { isProblem(permissionValue(it)) } + payload.extras.count { isProblem(it.value) }
        else -> 0
    }
}

/**
 * The when has no else branch, so a new SectionId will not compile until it gets a title here.
 */
@StringRes
internal fun titleOf(id: SectionId): Int = when (id) {
    SectionId.APP -> R.string.diagnostics_section_app
    SectionId.CRASH_HISTORY -> R.string.diagnostics_section_crash_history
    SectionId.DEVICE -> R.string.diagnostics_section_device
    SectionId.DISPLAY -> R.string.diagnostics_section_display
    SectionId.GRAPHICS -> R.string.diagnostics_section_graphics
    SectionId.PERMISSIONS -> R.string.diagnostics_section_permissions
    SectionId.MUSIC -> R.string.diagnostics_section_music
    SectionId.NETWORK -> R.string.diagnostics_section_network
    SectionId.LOCATION -> R.string.diagnostics_section_location
    SectionId.LOCALE_TIME -> R.string.diagnostics_section_locale_time
    SectionId.PERFORMANCE -> R.string.diagnostics_section_performance
    SectionId.STORAGE -> R.string.diagnostics_section_storage
    SectionId.INPUT -> R.string.diagnostics_section_input
    SectionId.WEBVIEW -> R.string.diagnostics_section_webview
    SectionId.MAP -> R.string.diagnostics_section_map
    SectionId.SETTINGS -> R.string.diagnostics_section_settings
    SectionId.LOGS -> R.string.diagnostics_section_logs
}
