package io.github.talrolix.femto.ui.settings

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.display.SettingsSectionId

/**
 * The settings categories in rail order, each with its title and the [SettingsSectionId] its
 * reset covers (null: the category has no section reset).
 */
enum class SettingsCategoryId(@StringRes val titleRes: Int, val sectionId: SettingsSectionId?) {
    /**
     * Declaration order is the rail order, so moving an entry moves it on the rail.
     */
    APPEARANCE(R.string.settings_section_appearance, SettingsSectionId.APPEARANCE),
    SCREEN(R.string.settings_section_screen, SettingsSectionId.SCREEN),
    UNITS(R.string.settings_section_units, SettingsSectionId.UNITS),
    MAP(R.string.settings_section_map, SettingsSectionId.MAP),
    LOCATION(R.string.settings_section_location, SettingsSectionId.LOCATION),
    PANELS(R.string.settings_section_panels, SettingsSectionId.PANELS),
    UPDATES(R.string.settings_section_updates, SettingsSectionId.UPDATES),
    /**
     * SYSTEM has no section id, so it offers no section reset. Its title is a group string, not a
     * section string.
     */
    SYSTEM(R.string.settings_group_system, null),
}

/** A category of the browser with the detail [content] it shows. */
class SettingsCategoryEntry(
    val id: SettingsCategoryId,
    val content: @Composable () -> Unit,
)
