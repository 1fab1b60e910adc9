package io.github.talrolix.femto.ui.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.composables.icons.lucide.ChevronRight
import com.composables.icons.lucide.Lucide
import io.github.talrolix.femto.R

/**
 * Pre-built slot lambdas for the settings primitives.
 *
 * Hoisting the lambdas to file-level `val`s gives call sites a stable identity
 * instead of a fresh lambda per recomposition.
 */

/** Stable trailing-icon slot for navigation rows. */
internal val primitivesTrailingChevron: @Composable () -> Unit =
    { TrailingIcon(Lucide.ChevronRight) }

/** Stable empty slot. */
@Suppress("EmptyFunctionBlock")
internal val primitivesEmptyContent: @Composable () -> Unit = {}

/** Stable Cancel button slot. */
internal val primitivesCancelButton: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.settings_cancel)) }

/** Stable Reset-confirm button slot for reset-confirmation dialogs. */
internal val primitivesResetConfirmButton: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.settings_reset_confirm)) }

/** Stable Cancel button slot for reset-confirmation dialogs. */
internal val primitivesCancelButtonSecond: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.settings_cancel)) }

/**
 * Second empty slot, a separate stable instance for another call site; the suppression is kept
 * because the empty body is intended.
 */
@Suppress("EmptyFunctionBlock")
internal val primitivesEmptyContentSecond: @Composable () -> Unit = {}

/**
 * Same chevron as primitivesTrailingChevron, held as its own instance so that call site's identity
 * stays independent.
 */
internal val primitivesTrailingChevronSecond: @Composable () -> Unit = {
    TrailingIcon(Lucide.ChevronRight)
}
