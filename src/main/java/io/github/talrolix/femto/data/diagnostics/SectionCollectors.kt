/*
 * Builds the report's section collectors, one per SectionId entry in enum order, each running its
 * reading on the IO dispatcher. Most sections share one EnvironmentFactsCollector and one
 * DisplayPreferences, while the storage, WebView and settings sections build their own collector
 * on each run. A failing section becomes Unavailable without stopping the others, while
 * cancellation still propagates.
 */
package io.github.talrolix.femto.data.diagnostics

import android.content.Context
import io.github.talrolix.femto.data.display.DisplayPreferences
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/** One collector per [SectionId], in report order; a section that cannot be read is [SectionPayload.Unavailable]. */
internal fun sectionCollectors(context: Context): List<SectionCollector> {
    // Created once and shared by every collector lambda below.
    val environment = EnvironmentFactsCollector(context)
    val display = DisplayPreferences(context)
    return SectionId.entries.map { id ->
        SectionCollector(id) {
            try {
                withContext(Dispatchers.IO) {
                    when (id) {
                        SectionId.APP -> environment.appFacts()
                        SectionId.CRASH_HISTORY -> environment.crashHistoryFacts()
                        SectionId.DEVICE -> environment.deviceFacts()
                        SectionId.DISPLAY -> environment.displayFacts()
                        // GRAPHICS and MAP take one current value of the display settings with
                        // first() rather than following the flow.
                        SectionId.GRAPHICS -> environment.graphicsFacts(webGl2NeedOf(display.settings.first()))
                        SectionId.PERMISSIONS -> environment.permissionFacts()
                        SectionId.MUSIC -> environment.musicFacts()
                        SectionId.NETWORK -> environment.networkFacts()
                        SectionId.LOCATION -> environment.locationFacts()
                        SectionId.LOCALE_TIME -> environment.localeTimeFacts()
                        SectionId.PERFORMANCE -> environment.performanceFacts()
                        SectionId.STORAGE -> StorageFactsCollector(context).storageFacts()
                        SectionId.INPUT -> environment.inputFacts()
                        SectionId.WEBVIEW -> WebViewFactsCollector(context).webViewFacts()
                        SectionId.MAP -> environment.mapFacts(display.settings.first())
                        SectionId.SETTINGS -> SettingsFactsCollector(context).settingsFacts()
                        SectionId.LOGS -> environment.logTail()
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so cancelling the report stops its collectors instead of marking the
                // section Unavailable.
                throw e
            } catch (_: Exception) {
                SectionPayload.Unavailable
            }
        }
    }
}
