/*
 * Defines the closed set of home-screen events; actions without arguments are singleton data
 * objects, and actions with arguments are data classes, so events compare by value.
 */
package io.github.talrolix.femto.ui.home

import android.content.ComponentName
import io.github.talrolix.femto.data.dock.DockNavId
import io.github.talrolix.femto.data.dock.DockStatusId

/**
 * Being sealed, a when over HomeEvent can be exhaustive without an else branch.
 */
internal sealed interface HomeEvent {
    data class LaunchAppCategory(val intentCategory: String) : HomeEvent

    data object OpenLicenses : HomeEvent

    data class LaunchComponent(val component: ComponentName) : HomeEvent

    data class LaunchGeo(val latitude: Double, val longitude: Double) : HomeEvent

    data class AdjustMapZoom(val delta: Int) : HomeEvent

    data object ToggleMapNorthUp : HomeEvent

    data object OpenAssistant : HomeEvent

    data object OpenNotificationListenerSettings : HomeEvent

    /**
     * Writing OpenInAppSettings() opens settings without starting an update.
     */
    data class OpenInAppSettings(val startUpdate: Boolean = false) : HomeEvent

    data class MoveDockStatus(val id: DockStatusId, val direction: Int) : HomeEvent

    data class HideDockStatus(val id: DockStatusId) : HomeEvent

    data class MoveDockNav(val id: DockNavId, val direction: Int) : HomeEvent

    data class HideDockNav(val id: DockNavId) : HomeEvent

    /**
     * Carries a whole id list, unlike MoveDockNav, which names one id and a direction.
     */
    data class SetDockNavOrder(val order: List<DockNavId>) : HomeEvent

    data object ResetDock : HomeEvent

}
