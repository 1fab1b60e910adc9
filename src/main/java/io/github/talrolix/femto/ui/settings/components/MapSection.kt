/*
 * Builds the map part of settings, and which rows appear depends on uiState.mapBackend. Colour
 * schemes, the custom style URL, 3D buildings, terrain and the tile host appear only for OSM. Map
 * id, rendering, map type and traffic appear only for GOOGLEMAPS. The backend choice, style,
 * camera sliders, API key field and terms row appear for either backend. The code never changes
 * state directly: each control sends a SettingsAction, and the terms row hands
 * SettingsDocument.TERMS to onOpenDocument. Because the first row picks the backend, changing it
 * changes which rows follow once the updated uiState is composed.
 */
package io.github.talrolix.femto.ui.settings.components

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.display.GoogleMapType
import io.github.talrolix.femto.data.display.GoogleMapsRendering
import io.github.talrolix.femto.data.display.MAX_MAP_ZOOM
import io.github.talrolix.femto.data.display.MIN_MAP_ZOOM
import io.github.talrolix.femto.data.display.MapBackend
import io.github.talrolix.femto.data.display.MapColorScheme
import io.github.talrolix.femto.data.display.MapStyleSetting
import io.github.talrolix.femto.ui.settings.SettingsAction
import io.github.talrolix.femto.ui.settings.SettingsDocument
import io.github.talrolix.femto.ui.settings.SettingsUiState

/** The map backend, its colours, camera and rendering, and the Google Maps settings. */
@Composable
internal fun MapSection(
    uiState: SettingsUiState,
    onAction: (SettingsAction) -> Unit,
    onOpenDocument: (SettingsDocument) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        // Only OSM gets its own label. Every other MapBackend entry, GOOGLEMAPS included, is
        // labelled with the Google Maps string.
        OptionRow(
            title = stringResource(R.string.settings_map_backend),
            options = MapBackend.entries,
            selected = uiState.mapBackend,
            label = {
                stringResource(
                    if (it == MapBackend.OSM) R.string.settings_map_backend_osm else R.string.settings_map_backend_googlemaps,
                )
            },
            onSelect = { onAction(SettingsAction.SetMapBackend(it)) },
        )
        // AUTO uses the match-theme string, while LIGHT and DARK reuse the app theme's light and
        // dark strings.
        OptionRow(
            title = stringResource(R.string.settings_group_map_style),
            options = MapStyleSetting.entries,
            selected = uiState.mapStyle,
            label = {
                stringResource(
                    when (it) {
                        MapStyleSetting.AUTO -> R.string.settings_map_match_theme
                        MapStyleSetting.LIGHT -> R.string.settings_theme_light
                        MapStyleSetting.DARK -> R.string.settings_theme_dark
                    },
                )
            },
            onSelect = { onAction(SettingsAction.SetMapStyle(it)) },
            summary = stringResource(R.string.settings_map_match_theme_desc),
        )

        // This block is OSM-only. When the backend changes, its rows disappear without sending any
        // action, so their stored values stay as they were.
        if (uiState.mapBackend == MapBackend.OSM) {
            Subheader(stringResource(R.string.settings_subheader_map_color))
            // The light and dark schemes are separate settings that share one option list and the
            // schemeLabel function. Only the dark row carries the OSM-only note as its summary.
            OptionRow(
                title = stringResource(R.string.settings_group_map_scheme_light),
                options = MapColorScheme.entries,
                selected = uiState.mapSchemeLight,
                label = { schemeLabel(it) },
                onSelect = { onAction(SettingsAction.SetMapSchemeLight(it)) },
            )
            OptionRow(
                title = stringResource(R.string.settings_group_map_scheme_dark),
                options = MapColorScheme.entries,
                selected = uiState.mapSchemeDark,
                label = { schemeLabel(it) },
                onSelect = { onAction(SettingsAction.SetMapSchemeDark(it)) },
                summary = stringResource(R.string.settings_map_accent_osm_only_note),
            )
            // The status shows only whether a URL is set, never the URL itself. Clearing sends its
            // own ClearMapCustomStyleUrl action rather than SetMapCustomStyleUrl with an empty
            // value.
            TextFieldRow(
                label = { Text(stringResource(R.string.settings_map_custom_style_url)) },
                value = uiState.mapCustomStyleUrl,
                hint = stringResource(R.string.settings_map_custom_style_url_hint),
                status = stringResource(
                    if (uiState.mapCustomStyleUrl.isEmpty()) {
                        R.string.settings_map_custom_style_url_unset
                    } else {
                        R.string.settings_map_custom_style_url_set
                    },
                ),
                onSave = { onAction(SettingsAction.SetMapCustomStyleUrl(it)) },
                onClear = { onAction(SettingsAction.ClearMapCustomStyleUrl) },
                saveContent = { Text(stringResource(R.string.settings_map_custom_style_url_save)) },
                clearContent = { Text(stringResource(R.string.settings_map_custom_style_url_clear)) },
            )
        }

        Subheader(stringResource(R.string.settings_subheader_map_camera))
        // Tilt is in whole degrees from 0 to 60, with a step of 5 passed to the row.
        SliderRow(
            title = stringResource(R.string.settings_group_map_tilt),
            value = uiState.mapTiltDeg,
            range = 0..60,
            step = 5,
            valueText = { stringResource(R.string.settings_map_tilt_value, it) },
            onValueChange = { onAction(SettingsAction.SetMapTilt(it)) },
        )
        // The zoom bounds are the imported MIN_MAP_ZOOM and MAX_MAP_ZOOM constants, so the
        // slider's range follows any change to them.
        SliderRow(
            title = stringResource(R.string.settings_group_map_zoom),
            value = uiState.mapZoom,
            range = MIN_MAP_ZOOM..MAX_MAP_ZOOM,
            valueText = { stringResource(R.string.settings_map_zoom_value, it) },
            onValueChange = { onAction(SettingsAction.SetMapZoom(it)) },
        )
        SwitchRow(
            title = stringResource(R.string.settings_group_map_north_up),
            checked = uiState.mapNorthUp,
            onCheckedChange = { onAction(SettingsAction.SetMapNorthUp(it)) },
            summary = stringResource(R.string.settings_map_north_up_desc),
        )
        // The marker position runs from 50 to 90 with a step of 5, and the raw Int is formatted
        // into the value string.
        SliderRow(
            title = stringResource(R.string.settings_group_map_marker_pos),
            value = uiState.mapMarkerPos,
            range = 50..90,
            step = 5,
            valueText = { stringResource(R.string.settings_map_marker_pos_value, it) },
            onValueChange = { onAction(SettingsAction.SetMapMarkerPos(it)) },
        )

        // This subheader is shown for every backend. For GOOGLEMAPS the OSM rows below it are
        // skipped, and the API key field follows it directly.
        Subheader(stringResource(R.string.settings_subheader_map_rendering))
        if (uiState.mapBackend == MapBackend.OSM) {
            SwitchRow(
                title = stringResource(R.string.settings_group_map_3d),
                checked = uiState.map3dBuildings,
                onCheckedChange = { onAction(SettingsAction.SetMap3dBuildings(it)) },
            )
            SwitchRow(
                title = stringResource(R.string.settings_group_map_terrain),
                checked = uiState.mapTerrain,
                onCheckedChange = { onAction(SettingsAction.SetMapTerrain(it)) },
                summary = stringResource(R.string.settings_map_terrain_desc),
            )
            // Unlike the style URL, the status shows the saved host itself. The unset string is
            // used only when the host is empty, because ifEmpty runs its lambda only in that case.
            TextFieldRow(
                label = { Text(stringResource(R.string.settings_map_tile_host)) },
                value = uiState.mapTileHost,
                hint = stringResource(R.string.settings_map_tile_host_hint),
                status = uiState.mapTileHost.ifEmpty { stringResource(R.string.settings_map_tile_host_unset) },
                onSave = { onAction(SettingsAction.SetMapTileHost(it)) },
                onClear = { onAction(SettingsAction.ClearMapTileHost) },
                saveContent = { Text(stringResource(R.string.settings_map_tile_host_save)) },
                clearContent = { Text(stringResource(R.string.settings_map_tile_host_clear)) },
            )
        }
        // This field is shown for either backend. Once a key is saved its status is an empty
        // string, so the key text never appears in the status line. The unset string shows only
        // while no key is stored.
        TextFieldRow(
            label = mapsKeyLabel,
            value = uiState.googleMapsApiKey,
            hint = stringResource(R.string.settings_google_maps_key_hint),
            status = if (uiState.googleMapsApiKey.isEmpty()) stringResource(R.string.settings_google_maps_key_unset) else "",
            onSave = { onAction(SettingsAction.SaveGoogleMapsKey(it)) },
            onClear = { onAction(SettingsAction.ClearGoogleMapsKey) },
            saveContent = mapsKeySaveButton,
            clearContent = mapsKeyClearButton,
        )
        // This block is GOOGLEMAPS-only. As with the OSM block, hiding it sends nothing, so these
        // settings keep their values when the backend changes.
        if (uiState.mapBackend == MapBackend.GOOGLEMAPS) {
            // Like the tile host, the status shows the saved map id, or the unset string when it
            // is empty.
            TextFieldRow(
                label = mapsMapIdLabel,
                value = uiState.googleMapsMapId,
                hint = stringResource(R.string.settings_google_maps_map_id_hint),
                status = uiState.googleMapsMapId.ifEmpty { stringResource(R.string.settings_google_maps_map_id_unset) },
                onSave = { onAction(SettingsAction.SetGoogleMapsMapId(it)) },
                onClear = { onAction(SettingsAction.ClearGoogleMapsMapId) },
                saveContent = mapsMapIdSaveButton,
                clearContent = mapsMapIdClearButton,
            )
            // The rendering labels use an exhaustive when over GoogleMapsRendering, so every entry
            // must have its own string.
            OptionRow(
                title = stringResource(R.string.settings_google_maps_rendering),
                options = GoogleMapsRendering.entries,
                selected = uiState.googleMapsRendering,
                label = {
                    stringResource(
                        when (it) {
                            GoogleMapsRendering.AUTO -> R.string.settings_google_maps_rendering_auto
                            GoogleMapsRendering.RASTER -> R.string.settings_google_maps_rendering_raster
                            GoogleMapsRendering.VECTOR -> R.string.settings_google_maps_rendering_vector
                        },
                    )
                },
                onSelect = { onAction(SettingsAction.SetGoogleMapsRendering(it)) },
                summary = stringResource(R.string.settings_google_maps_rendering_note),
            )
            OptionRow(
                title = stringResource(R.string.settings_google_maps_type),
                options = GoogleMapType.entries,
                selected = uiState.googleMapsMapType,
                label = {
                    stringResource(
                        when (it) {
                            GoogleMapType.ROADMAP -> R.string.settings_google_maps_type_roadmap
                            GoogleMapType.SATELLITE -> R.string.settings_google_maps_type_satellite
                            GoogleMapType.HYBRID -> R.string.settings_google_maps_type_hybrid
                            GoogleMapType.TERRAIN -> R.string.settings_google_maps_type_terrain
                        },
                    )
                },
                onSelect = { onAction(SettingsAction.SetGoogleMapsMapType(it)) },
            )
            SwitchRow(
                title = stringResource(R.string.settings_google_maps_traffic),
                checked = uiState.googleMapsTraffic,
                onCheckedChange = { onAction(SettingsAction.SetGoogleMapsTraffic(it)) },
            )
        }
        // This row appears for either backend. It changes no setting and only passes TERMS to
        // onOpenDocument.
        ActionRow(
            label = stringResource(R.string.settings_google_maps_terms),
            onClick = { onOpenDocument(SettingsDocument.TERMS) },
            summary = stringResource(R.string.settings_google_maps_terms_summary),
            trailing = mapsTrailingChevron,
        )
    }
}

/**
 * Every MapColorScheme entry, including CUSTOM, needs a branch here because the when is used as
 * the value passed to stringResource.
 */
@Composable
private fun schemeLabel(scheme: MapColorScheme): String = stringResource(
    when (scheme) {
        MapColorScheme.ACCENT -> R.string.settings_map_scheme_accent
        MapColorScheme.POSITRON -> R.string.settings_map_scheme_positron
        MapColorScheme.BRIGHT -> R.string.settings_map_scheme_bright
        MapColorScheme.LIBERTY -> R.string.settings_map_scheme_liberty
        MapColorScheme.DARK_MATTER -> R.string.settings_map_scheme_dark_matter
        MapColorScheme.DARK -> R.string.settings_map_scheme_dark
        MapColorScheme.FIORD -> R.string.settings_map_scheme_fiord
        MapColorScheme.CUSTOM -> R.string.settings_map_scheme_custom
    },
)
