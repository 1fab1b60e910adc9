/*
 * Holds two shared composable lambdas for the diagnostics screen. The first is a back-arrow icon
 * that takes its accessible label from a string resource and uses the theme's onBackground color.
 * The second is a preview that renders DiagnosticsScreen with fixed sample sections and no-op
 * callbacks. The sample covers three payload shapes: a plain text fact, a status fact marked with
 * ERROR health, and a section whose payload is null.
 */
package io.github.talrolix.femto.ui.diagnostics

import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Lucide
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.diagnostics.DiagnosticFact
import io.github.talrolix.femto.data.diagnostics.DiagnosticSection
import io.github.talrolix.femto.data.diagnostics.FactHealth
import io.github.talrolix.femto.data.diagnostics.FactValue
import io.github.talrolix.femto.data.diagnostics.SectionId
import io.github.talrolix.femto.data.diagnostics.SectionPayload
import io.github.talrolix.femto.ui.theme.FemtoIcon

/**
 * Each lambda is held in an object val, so it is built once and every read returns the same
 * instance. Internal visibility keeps them within this module.
 */
public object ComposableSingletonsDiagnosticsScreen {
  // Back arrow for the diagnostics top bar.
  internal val backIcon: @Composable () -> Unit = {
    FemtoIcon(
      Lucide.ArrowLeft,
      stringResource(R.string.settings_back),
      Modifier.size(28.dp),
      MaterialTheme.colorScheme.onBackground,
    )
  }

  // Sample state for previewing the diagnostics screen.
  internal val diagnosticsPreview: @Composable () -> Unit = {
    DiagnosticsScreen(
      uiState = DiagnosticsUiState(
        sections = listOf(
          DiagnosticSection(
            id = SectionId.APP,
            payload = SectionPayload.Facts(
              facts = listOf(DiagnosticFact(label = "App", value = FactValue.Text("1.0 (debug)")))
            )
          ),
          DiagnosticSection(
            id = SectionId.NETWORK,
            payload = SectionPayload.Facts(
              facts = listOf(DiagnosticFact(label = "Online", value = FactValue.Status(value = "offline", health = FactHealth.ERROR)))
            )
          ),
          DiagnosticSection(id = SectionId.LOGS, payload = null),
        )
      ),
      onAction = {},
      onBack = {}
    )
  }
}
