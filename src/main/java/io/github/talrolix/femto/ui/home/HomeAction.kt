package io.github.talrolix.femto.ui.home

import io.github.talrolix.femto.data.dock.DockNavId
import io.github.talrolix.femto.data.dock.DockStatusId
import io.github.talrolix.femto.data.music.MusicCommand

/** What the driver does on the home screen; [HomeViewModel.onAction] turns each into its effect. */
internal sealed interface HomeAction {
    /** A dock navigation button was tapped. */
    data class Nav(val id: DockNavId) : HomeAction

    /** A transport button of the music card. */
    data class Music(val command: MusicCommand) : HomeAction

    /** The empty music card's play button: a media key to the last player. */
    data object MusicPlay : HomeAction

    /** The music card's connect prompt: notification access is needed. */
    data object MusicConnect : HomeAction

    /** The playing source was tapped: open the app of [packageName]. */
    data class LaunchSource(val packageName: String) : HomeAction

    /** The trip card's reset. */
    data object ResetTrip : HomeAction

    /** The map's zoom buttons, [delta] levels. */
    data class MapZoom(val delta: Int) : HomeAction

    /** The map's north-up toggle. */
    data object MapToggleNorthUp : HomeAction

    /** The address was tapped: show the place in a maps app. */
    data class OpenGeo(val latitude: Double, val longitude: Double) : HomeAction

    /** The open calendar's button to its app. */
    data object OpenCalendarApp : HomeAction

    /** The weather attribution: open the licenses. */
    data object OpenLicenses : HomeAction

    /** The update prompt's update button. */
    data object UpdatePromptAccepted : HomeAction

    /** The update prompt's later button. */
    data object UpdatePromptDismissed : HomeAction

    /** Dock edit: move a nav button one step ([direction] -1 or 1). */
    data class MoveDockNav(val id: DockNavId, val direction: Int) : HomeAction

    /** Dock edit: hide a nav button. */
    data class HideDockNav(val id: DockNavId) : HomeAction

    /** Dock edit: move a status item one step ([direction] -1 or 1). */
    data class MoveDockStatus(val id: DockStatusId, val direction: Int) : HomeAction

    /** Dock edit: hide a status item. */
    data class HideDockStatus(val id: DockStatusId) : HomeAction

    /** Dock edit: back to the default dock. */
    data object ResetDock : HomeAction
}
