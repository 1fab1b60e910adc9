package io.github.talrolix.femto.ui.settings.components

import androidx.compose.runtime.Composable
import com.composables.icons.lucide.ChevronRight
import com.composables.icons.lucide.Lucide

/**
 * Pre-built appearance-section slot lambdas so call sites reuse the same
 * object identity across recompositions.
 */

internal val trailingChevron: @Composable () -> Unit = { TrailingIcon(Lucide.ChevronRight) }
