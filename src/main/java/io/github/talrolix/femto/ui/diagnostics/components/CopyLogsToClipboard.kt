package io.github.talrolix.femto.ui.diagnostics.components

import android.content.ClipData

import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

/** Place [lines] on the plain-text clipboard under the label `"diagnostics-logs"`. */
internal suspend fun copyLogsToClipboard(
    clipboard: Clipboard,
    lines: List<String>,
) {
    // Lines joined with newline and no trailing one; an empty list yields an empty clip.
    val data = ClipData.newPlainText("diagnostics-logs", lines.joinToString("\n"))
    // Suspends until the platform clipboard accepts the entry.
    clipboard.setClipEntry(ClipEntry(data))
}
