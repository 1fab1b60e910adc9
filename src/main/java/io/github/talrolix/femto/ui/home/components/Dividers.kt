package io.github.talrolix.femto.ui.home.components

import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.github.talrolix.femto.ui.theme.FemtoDimens

/** Shared divider length (dp). */
val FemtoDividerLength = 48.dp

/** Vertical divider, dimmed by the shared divider alpha. */
@Composable
fun FemtoVerticalDivider(
  modifier: Modifier = Modifier,
  color: Color =
    MaterialTheme.colorScheme.outlineVariant.copy(alpha = FemtoDimens.dividerAlpha),
) {
  // The default color is computed at each call from the current theme, so a caller passing its own
  // color also skips the shared divider alpha.
  VerticalDivider(modifier = modifier, color = color)
}

/** Horizontal divider, dimmed by the shared divider alpha. */
@Composable
fun FemtoHorizontalDivider(
  modifier: Modifier = Modifier,
  color: Color =
    MaterialTheme.colorScheme.outlineVariant.copy(alpha = FemtoDimens.dividerAlpha),
) {
  // Same rule as the vertical divider: an explicit color replaces the dimmed outline variant
  // entirely, alpha included.
  HorizontalDivider(modifier = modifier, color = color)
}
