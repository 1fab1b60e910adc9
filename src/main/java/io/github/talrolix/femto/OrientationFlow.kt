package io.github.talrolix.femto

import io.github.talrolix.femto.data.display.DisplaySettings
import io.github.talrolix.femto.data.display.OrientationSetting

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of [OrientationSetting] derived from the [DisplaySettings] snapshot flow: [collect] maps
 * [source] into each collector as it subscribes.
 */
class OrientationFlow(
    private val source: Flow<DisplaySettings>,
) : Flow<OrientationSetting> {

    /**
     * Cold: each collect call subscribes to the source afresh, so every collector gets its own
     * upstream collection rather than a shared one.
     */
    override suspend fun collect(collector: FlowCollector<OrientationSetting>) {
        source.collect(OrientationCollector(collector))
    }
}
