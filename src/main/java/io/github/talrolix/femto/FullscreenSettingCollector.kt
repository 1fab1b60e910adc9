/*
 * A flow collector that writes each fullscreen value it receives onto the activity, so that field
 * tracks the latest value.
 */
package io.github.talrolix.femto

import io.github.talrolix.femto.data.display.FullscreenSetting

import kotlinx.coroutines.flow.FlowCollector

/**
 * Stores every emitted [FullscreenSetting] in
 * [MainActivity.fullscreenSetting].
 */
internal class FullscreenSettingCollector(
    private val activity: MainActivity,
) : FlowCollector<FullscreenSetting> {
    override suspend fun emit(value: FullscreenSetting) {
        // The value is overwritten without comparison, so repeats are stored again.
        activity.fullscreenSetting = value
    }
}
