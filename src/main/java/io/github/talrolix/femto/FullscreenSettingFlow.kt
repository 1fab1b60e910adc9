/*
 * Narrows display-settings snapshots to their fullscreen field; each call to collect starts a
 * fresh collection of the source flow.
 */
package io.github.talrolix.femto

import io.github.talrolix.femto.data.display.DisplaySettings
import io.github.talrolix.femto.data.display.FullscreenSetting

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each emitted [DisplaySettings] snapshot to its
 * [DisplaySettings.fullscreen] value.
 */
internal class FullscreenSettingFlow(
    private val source: Flow<DisplaySettings>,
) : Flow<FullscreenSetting> {
    override suspend fun collect(collector: FlowCollector<FullscreenSetting>) {
        // Each snapshot is forwarded, so an unchanged fullscreen value is emitted again whenever
        // other settings change.
        source.collect { settings -> collector.emit(settings.fullscreen) }
    }
}
