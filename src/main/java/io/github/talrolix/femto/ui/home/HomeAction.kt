package io.github.talrolix.femto.ui.home

import io.github.talrolix.femto.data.dock.DockNavId
import io.github.talrolix.femto.data.dock.DockStatusId
import io.github.talrolix.femto.data.music.MusicCommand

/** What the driver does on the home screen; [HomeViewModel.onAction] turns each into its effect. */
internal sealed interface HomeAction {
    data class Nav(val id: DockNavId) : HomeAction

    data class Music(val command: MusicCommand) : HomeAction

    /** The empty music card's play button: a media key to the last player. */
    data object MusicPlay : HomeAction

    /** The music card's connect prompt: notification access is needed. */
    data object MusicConnect : HomeAction

    /** The playing source was tapped: open the app of [packageName]. */
    data class LaunchSource(val packageName: String) : HomeAction

    data object ResetTrip : HomeAction

    /** The map's zoom buttons, [delta] levels. */
    data class MapZoom(val delta: Int) : HomeAction

    data object MapToggleNorthUp : HomeAction

    /** The address was tapped: show the place in a maps app. */
    data class OpenGeo(val latitude: Double, val longitude: Double) : HomeAction

    /** The open calendar's button to its app. */
    data object OpenCalendarApp : HomeAction

    /** The weather attribution: open the licenses. */
    data object OpenLicenses : HomeAction

    data object UpdatePromptAccepted : HomeAction

    data object UpdatePromptDismissed : HomeAction

    /** Dock edit: move a nav button one step ([direction] -1 or 1). */
    data class MoveDockNav(val id: DockNavId, val direction: Int) : HomeAction

    data class HideDockNav(val id: DockNavId) : HomeAction

    /** Dock edit: move a status item one step ([direction] -1 or 1). */
    data class MoveDockStatus(val id: DockStatusId, val direction: Int) : HomeAction

    data class HideDockStatus(val id: DockStatusId) : HomeAction

    data object ResetDock : HomeAction
}
