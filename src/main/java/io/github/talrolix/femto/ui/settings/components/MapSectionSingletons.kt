/*
 * Each value is a top-level lambda created once, when the file's class initialises, so every read
 * returns that same object. The label text is looked up through stringResource only when the
 * lambda runs during composition, not when the value is created.
 */
package io.github.talrolix.femto.ui.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.composables.icons.lucide.ChevronRight
import com.composables.icons.lucide.Lucide
import io.github.talrolix.femto.R

/**
 * Pre-built slot lambdas for the Maps panel: trailing icons, field labels and
 * `RowScope` button contents, hoisted so each call site keeps one lambda
 * instance across recompositions.
 */

internal val mapsTrailingChevron: @Composable () -> Unit =
    { TrailingIcon(Lucide.ChevronRight) }


/**
 * Same body as mapsTrailingChevron but a separate object, so the two are never identical by
 * reference.
 */
internal val mapsTrailingChevronSecond: @Composable () -> Unit =
    { TrailingIcon(Lucide.ChevronRight) }


internal val mapsTrailingChevronThird: @Composable () -> Unit =
    { TrailingIcon(Lucide.ChevronRight) }

/**
 * stringResource runs on each composition, so the label follows the current configuration's
 * locale.
 */
internal val mapsKeyLabel: @Composable () -> Unit =
    { Text(stringResource(R.string.settings_google_maps_key)) }

internal val mapsKeyLabelSecond: @Composable () -> Unit =
    { Text(stringResource(R.string.settings_google_maps_key)) }

/**
 * The RowScope receiver lets this fill a row-scoped button content slot; the body itself never
 * uses it.
 */
internal val mapsKeySaveButton: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.settings_google_maps_key_save)) }

internal val mapsKeyClearButton: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.settings_google_maps_key_clear)) }

internal val mapsMapIdLabel: @Composable () -> Unit =
    { Text(stringResource(R.string.settings_google_maps_map_id)) }

internal val mapsMapIdLabelSecond: @Composable () -> Unit =
    { Text(stringResource(R.string.settings_google_maps_map_id)) }

internal val mapsMapIdSaveButton: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.settings_google_maps_map_id_save)) }

internal val mapsMapIdClearButton: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.settings_google_maps_map_id_clear)) }
