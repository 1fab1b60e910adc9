/*
 * Builds the appearance part of the settings screen as one column of rows. Each row reads its
 * current value from SettingsUiState and reports a change only by sending a SettingsAction through
 * onAction, so a row shows a new value only after the caller passes back an updated uiState. The
 * two font rows are the exception: they call onOpenFontPicker with a FontSlot instead of sending
 * an action. The private label functions at the end turn each enum entry into a string resource.
 * Their when blocks are used as expressions, so they must be exhaustive, and a new entry will not
 * compile until it gets a label.
 */
package io.github.talrolix.femto.ui.settings.components

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.display.AccentColor
import io.github.talrolix.femto.data.display.MotionTier
import io.github.talrolix.femto.data.display.ThemeMode
import io.github.talrolix.femto.data.display.UiScale
import io.github.talrolix.femto.data.fonts.FontSlot
import io.github.talrolix.femto.ui.settings.SettingsAction
import io.github.talrolix.femto.ui.settings.SettingsUiState
import java.util.Locale

/** Theme, accent, scale, motion, the fonts and the glass surfaces. */
@Composable
internal fun AppearanceSection(
    uiState: SettingsUiState,
    onAction: (SettingsAction) -> Unit,
    onOpenFontPicker: (FontSlot) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        // The options list is ThemeMode.entries, which holds every declared mode in declaration
        // order, so adding a mode adds an option here with no change to this call.
        OptionRow(
            title = stringResource(R.string.settings_group_theme),
            options = ThemeMode.entries,
            selected = uiState.themeMode,
            label = { themeLabel(it) },
            onSelect = { onAction(SettingsAction.SetThemeMode(it)) },
        )
        OptionRow(
            title = stringResource(R.string.settings_group_accent),
            options = AccentColor.entries,
            selected = uiState.accentColor,
            label = { accentLabel(it) },
            onSelect = { onAction(SettingsAction.SetAccentColor(it)) },
        )
        OptionRow(
            title = stringResource(R.string.settings_group_ui_scale),
            options = UiScale.entries,
            selected = uiState.uiScale,
            label = { uiScaleLabel(it) },
            onSelect = { onAction(SettingsAction.SetUiScale(it)) },
        )
        OptionRow(
            title = stringResource(R.string.settings_group_motion),
            options = MotionTier.entries,
            selected = uiState.motionTier,
            label = { motionLabel(it) },
            onSelect = { onAction(SettingsAction.SetMotionTier(it)) },
        )

        Subheader(stringResource(R.string.settings_subheader_fonts))
        // A null latinFont means no font is chosen for the slot, and the summary falls back to the
        // system font string. The click only opens the picker for the LATIN slot, and any change
        // comes back later through uiState.
        ActionRow(
            label = stringResource(R.string.settings_group_font_latin),
            onClick = { onOpenFontPicker(FontSlot.LATIN) },
            summary = uiState.latinFont ?: stringResource(R.string.settings_font_system),
            trailing = trailingChevron,
        )
        // Works the same way as the Latin row, but for the CJK slot and uiState.cjkFont.
        ActionRow(
            label = stringResource(R.string.settings_group_font_cjk),
            onClick = { onOpenFontPicker(FontSlot.CJK) },
            summary = uiState.cjkFont ?: stringResource(R.string.settings_font_system),
            trailing = trailingChevron,
        )
        // The base size is a whole number of sp from 12 to 24, and valueText puts the raw Int into
        // the size string.
        SliderRow(
            title = stringResource(R.string.settings_group_font_size),
            value = uiState.fontBaseSizeSp,
            range = 12..24,
            valueText = { stringResource(R.string.settings_font_size_value, it) },
            onValueChange = { onAction(SettingsAction.SetFontBaseSizeSp(it)) },
        )
        // The weight step is a signed offset from -3 to 3, so 0 is the middle of the range.
        // Negative values reach the weight string as they are.
        SliderRow(
            title = stringResource(R.string.settings_group_font_weight),
            value = uiState.fontWeightStep,
            range = -3..3,
            valueText = { stringResource(R.string.settings_font_weight_value, it) },
            onValueChange = { onAction(SettingsAction.SetFontWeightStep(it)) },
        )
        // Spacing is kept as an Int in hundredths of an em and is divided only for display, so 10
        // prints as 0.10 and -5 prints as -0.05. Locale.ROOT keeps the decimal separator a dot on
        // every device locale, and %.2f always prints two decimals.
        SliderRow(
            title = stringResource(R.string.settings_group_font_spacing),
            value = uiState.fontLetterSpacingCentiEm,
            range = -5..10,
            valueText = {
                stringResource(R.string.settings_font_spacing_value, String.format(Locale.ROOT, "%.2f", it / 100f))
            },
            onValueChange = { onAction(SettingsAction.SetFontLetterSpacingCentiEm(it)) },
        )

        Subheader(stringResource(R.string.settings_subheader_glass))
        // The blur radius runs from 0 to 40, and a step of 2 is passed to the row along with the
        // range.
        SliderRow(
            title = stringResource(R.string.settings_group_glass_blur),
            value = uiState.glassBlurRadius,
            range = 0..40,
            step = 2,
            valueText = { stringResource(R.string.settings_glass_blur_value, it) },
            onValueChange = { onAction(SettingsAction.SetGlassBlurRadius(it)) },
        )
        // The value is glassTintScale, shown under the opacity title, from 0 to 100 with a step of
        // 5.
        SliderRow(
            title = stringResource(R.string.settings_group_glass_opacity),
            value = uiState.glassTintScale,
            range = 0..100,
            step = 5,
            valueText = { stringResource(R.string.settings_glass_opacity_value, it) },
            onValueChange = { onAction(SettingsAction.SetGlassTintScale(it)) },
        )
        SwitchRow(
            title = stringResource(R.string.settings_group_glass_border),
            checked = uiState.glassShowBorder,
            onCheckedChange = { onAction(SettingsAction.SetGlassShowBorder(it)) },
        )
        SwitchRow(
            title = stringResource(R.string.settings_group_glass_shadow),
            checked = uiState.glassShadowEnabled,
            onCheckedChange = { onAction(SettingsAction.SetGlassShadowEnabled(it)) },
        )
        // The intensity and size sliders are composed only while shadows are enabled. Turning
        // shadows off removes them from the screen, but this code sends no action for them, so
        // their values in uiState are left as they were.
        if (uiState.glassShadowEnabled) {
            SliderRow(
                title = stringResource(R.string.settings_group_glass_shadow_intensity),
                value = uiState.glassShadowIntensity,
                range = 0..100,
                step = 5,
                valueText = { stringResource(R.string.settings_glass_shadow_intensity_value, it) },
                onValueChange = { onAction(SettingsAction.SetGlassShadowIntensity(it)) },
            )
            SliderRow(
                title = stringResource(R.string.settings_group_glass_shadow_size),
                value = uiState.glassShadowSizeDp,
                range = 0..24,
                valueText = { stringResource(R.string.settings_glass_shadow_size_value, it) },
                onValueChange = { onAction(SettingsAction.SetGlassShadowSizeDp(it)) },
            )
        }
    }
}

@Composable
private fun themeLabel(mode: ThemeMode): String = stringResource(
    when (mode) {
        // SYSTEM uses the shared auto string, the same resource that labels
        // OrientationSetting.AUTO in the screen section.
        ThemeMode.SYSTEM -> R.string.settings_option_auto
        ThemeMode.LIGHT -> R.string.settings_theme_light
        ThemeMode.DARK -> R.string.settings_theme_dark
    },
)

@Composable
private fun accentLabel(accent: AccentColor): String = stringResource(
    when (accent) {
        AccentColor.DYNAMIC -> R.string.settings_accent_dynamic
        AccentColor.BLUE -> R.string.settings_accent_blue
        AccentColor.TEAL -> R.string.settings_accent_teal
        AccentColor.GREEN -> R.string.settings_accent_green
        AccentColor.AMBER -> R.string.settings_accent_amber
        AccentColor.ORANGE -> R.string.settings_accent_orange
        AccentColor.RED -> R.string.settings_accent_red
        AccentColor.VIOLET -> R.string.settings_accent_violet
        AccentColor.PINK -> R.string.settings_accent_pink
    },
)

@Composable
private fun uiScaleLabel(scale: UiScale): String = stringResource(
    when (scale) {
        UiScale.SMALL -> R.string.settings_ui_scale_small
        UiScale.COMPACT -> R.string.settings_ui_scale_compact
        UiScale.MEDIUM -> R.string.settings_ui_scale_medium
        UiScale.COMFORTABLE -> R.string.settings_ui_scale_comfortable
        UiScale.LARGE -> R.string.settings_ui_scale_large
    },
)

@Composable
private fun motionLabel(tier: MotionTier): String = stringResource(
    when (tier) {
        MotionTier.STANDARD -> R.string.settings_motion_standard
        MotionTier.REDUCED -> R.string.settings_motion_reduced
        MotionTier.OFF -> R.string.settings_motion_off
    },
)
