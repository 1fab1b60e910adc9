/*
 * Routes each settings action to a preference store, the track log or the updater, with one branch
 * per action in a single when. Most setters pass the action's value through unchanged; text values
 * are trimmed first, and clear actions write an empty string. The track log branches also set
 * trackExportState so its status can be observed. The update branches read and write shared fields
 * on the view model: two jobs, the one-tap token and installGrantDeclined. The order in which
 * update actions arrive therefore decides which jobs run and whether an install may start.
 */
package io.github.talrolix.femto.ui.settings

import androidx.lifecycle.viewModelScope
import io.github.talrolix.femto.data.display.MapBackend
import io.github.talrolix.femto.data.display.SettingsSectionId
import io.github.talrolix.femto.data.location.VehicleMotion
import io.github.talrolix.femto.data.location.currentOrUnknown
import kotlinx.coroutines.launch

/**
 * Applies a settings action to the matching preference store or to the updater.
 */
internal suspend fun SettingsViewModel.performAction(action: SettingsAction) {
    // Each branch touches one store unless it says otherwise. The font size, weight and spacing
    // setters write to displayPreferences. fontPreferences is written only by the two reset
    // branches, and dockPreferences only by SetDockStatusVisible and ResetDock.
    when (action) {
        is SettingsAction.SetThemeMode -> displayPreferences.setThemeMode(action.value)
        is SettingsAction.SetAccentColor -> displayPreferences.setAccentColor(action.value)
        is SettingsAction.SetSpeedUnit -> displayPreferences.setSpeedUnit(action.value)
        is SettingsAction.SetTemperatureUnit -> displayPreferences.setTemperatureUnit(action.value)
        is SettingsAction.SetClock -> displayPreferences.setClock(action.value)
        is SettingsAction.SetShowClockSeconds -> displayPreferences.setShowClockSeconds(action.value)
        is SettingsAction.SetFullscreen -> displayPreferences.setFullscreen(action.value)
        is SettingsAction.SetDockPosition -> displayPreferences.setDockPosition(action.value)
        is SettingsAction.SetDockWidth -> displayPreferences.setDockWidth(action.value)
        is SettingsAction.SetDockStatusVisible -> dockPreferences.setStatusClusterVisible(action.value)
        is SettingsAction.SetDriverSide -> displayPreferences.setDriverSide(action.value)
        is SettingsAction.SetMotionTier -> displayPreferences.setMotionTier(action.value)
        is SettingsAction.SetOrientation -> displayPreferences.setOrientation(action.value)
        is SettingsAction.SetUiScale -> displayPreferences.setUiScale(action.value)
        is SettingsAction.SetKeepScreenOn -> displayPreferences.setKeepScreenOn(action.value)
        is SettingsAction.SetAssistantLaunch -> displayPreferences.setAssistantLaunch(action.value)
        is SettingsAction.SetMapStyle -> displayPreferences.setMapStyle(action.value)
        is SettingsAction.SetMapSchemeLight -> displayPreferences.setMapSchemeLight(action.value)
        is SettingsAction.SetMapSchemeDark -> displayPreferences.setMapSchemeDark(action.value)
        is SettingsAction.SetMapTilt -> displayPreferences.setMapTilt(action.value)
        is SettingsAction.SetMapZoom -> displayPreferences.setMapZoom(action.value)
        is SettingsAction.SetMapNorthUp -> displayPreferences.setMapNorthUp(action.value)
        is SettingsAction.SetMapMarkerPos -> displayPreferences.setMapMarkerPos(action.value)
        is SettingsAction.SetMap3dBuildings -> displayPreferences.setMap3dBuildings(action.value)
        is SettingsAction.SetMapTerrain -> displayPreferences.setMapTerrain(action.value)
        is SettingsAction.SetGlassBlurRadius -> displayPreferences.setGlassBlurRadius(action.value)
        is SettingsAction.SetGlassTintScale -> displayPreferences.setGlassTintScale(action.value)
        is SettingsAction.SetGlassShowBorder -> displayPreferences.setGlassShowBorder(action.value)
        is SettingsAction.SetGlassShadowEnabled -> displayPreferences.setGlassShadowEnabled(action.value)
        is SettingsAction.SetGlassShadowIntensity -> displayPreferences.setGlassShadowIntensity(action.value)
        is SettingsAction.SetGlassShadowSizeDp -> displayPreferences.setGlassShadowSizeDp(action.value)
        is SettingsAction.SetFontBaseSizeSp -> displayPreferences.setFontBaseSizeSp(action.value)
        is SettingsAction.SetFontWeightStep -> displayPreferences.setFontWeightStep(action.value)
        is SettingsAction.SetFontLetterSpacingCentiEm -> displayPreferences.setFontLetterSpacingCentiEm(action.value)
        is SettingsAction.SetShowCalendar -> displayPreferences.setShowCalendar(action.value)
        is SettingsAction.SetShowWeather -> displayPreferences.setShowWeather(action.value)
        is SettingsAction.SetShowMusic -> displayPreferences.setShowMusic(action.value)
        is SettingsAction.SetMusicSpectrum -> displayPreferences.setMusicSpectrum(action.value)
        is SettingsAction.SetMusicShowAlbum -> displayPreferences.setMusicShowAlbum(action.value)
        is SettingsAction.SetMusicShowArt -> displayPreferences.setMusicShowArt(action.value)
        is SettingsAction.SetLocationQuality -> locationPreferences.setQuality(action.value)
        is SettingsAction.SetLocationIntervalMillis -> locationPreferences.setIntervalMillis(action.value)
        is SettingsAction.SetLocationMinDistance -> locationPreferences.setMinUpdateDistanceMeters(action.value)
        is SettingsAction.SetBackgroundRanging -> locationPreferences.setBackgroundRangingEnabled(action.value)
        is SettingsAction.SetTripAutoReset -> locationPreferences.setTripAutoReset(action.value)
        is SettingsAction.SetTrackRecording -> locationPreferences.setTrackRecordingEnabled(action.value)
        is SettingsAction.SetTrackRetention -> locationPreferences.setTrackRetention(action.value)
        is SettingsAction.ExportTrackLog -> {
            // Running is set before the export call, so anyone watching trackExportState sees
            // Running until exportTo returns.
            trackExportState.value = TrackExportState.Running
            // If exportTo returns non-null, that value is wrapped in Done; if it returns null, the
            // state becomes Failed. Either way, Running is replaced.
            trackExportState.value =
                trackLog.exportTo(action.uri)?.let(TrackExportState::Done) ?: TrackExportState.Failed
        }
        SettingsAction.ClearTrackHistory -> {
            // The history is cleared before the state is reset, so a Done or Failed from an
            // earlier export does not stay on screen for data that is gone.
            trackLog.clearHistory()
            trackExportState.value = TrackExportState.Idle
        }
        is SettingsAction.SetMapBackend -> displayPreferences.setMapBackend(action.value)
        is SettingsAction.SaveGoogleMapsKey -> {
            // Surrounding whitespace is removed, so a pasted " abc " is stored as "abc". A key of
            // only spaces is stored as an empty string, the same value ClearGoogleMapsKey writes.
            val key = action.value.trim()
            // Saving a key also switches the map to the Google Maps backend.
            displayPreferences.setGoogleMapsApiKey(key)
            // The backend is set after the key is stored, whatever the trimmed key contains.
            displayPreferences.setMapBackend(MapBackend.GOOGLEMAPS)
        }
        // Clearing the key leaves the selected map backend as it is; only SetMapBackend or a save
        // changes it.
        SettingsAction.ClearGoogleMapsKey -> displayPreferences.setGoogleMapsApiKey("")
        is SettingsAction.SetGoogleMapsMapId -> displayPreferences.setGoogleMapsMapId(action.value.trim())
        SettingsAction.ClearGoogleMapsMapId -> displayPreferences.setGoogleMapsMapId("")
        is SettingsAction.SetMapTileHost ->
            displayPreferences.setMapTileHost(action.value.trim())
        SettingsAction.ClearMapTileHost -> displayPreferences.setMapTileHost("")
        is SettingsAction.SetMapCustomStyleUrl ->
            displayPreferences.setMapCustomStyleUrl(action.value.trim())
        SettingsAction.ClearMapCustomStyleUrl -> displayPreferences.setMapCustomStyleUrl("")
        is SettingsAction.SetGoogleMapsRendering -> displayPreferences.setGoogleMapsRendering(action.value)
        is SettingsAction.SetGoogleMapsMapType -> displayPreferences.setGoogleMapsMapType(action.value)
        is SettingsAction.SetGoogleMapsTraffic -> displayPreferences.setGoogleMapsTraffic(action.value)
        is SettingsAction.SetCalendarHidden -> calendarPreferences.setCalendarHidden(action.id, action.hidden)
        // Checking, downloading and acknowledging go straight to the updater and change no state
        // in this view model.
        SettingsAction.CheckForUpdates -> updater.checkNow()
        SettingsAction.DownloadUpdate -> updater.download()
        SettingsAction.StartUpdate -> {
            // A fresh attempt: forget any earlier refused grant, restart the install-when-ready
            // job, and download. UpdatesShown leaves this job alone; only UpdatesHidden cancels it.
            installGrantDeclined.value = false
            // The old job is cancelled before the new one is launched. Repeated StartUpdate
            // actions therefore leave only the newest install-when-ready job in the field.
            installWhenReady?.cancel()
            // The job runs in viewModelScope, not in this call, so it keeps going after
            // performAction returns. It ends when it is cancelled or the view model is cleared.
            installWhenReady = viewModelScope.launch { installWhenReadyRoutine() }
            // The download starts only after the new job has been launched and stored in
            // installWhenReady.
            updater.download()
        }
        SettingsAction.UpdatesShown -> {
            // Restart the offers-seen job. The install intent is a separate job and is NOT
            // cancelled here: only a deliberate dismiss (UpdatesHidden) drops it.
            offersSeen?.cancel()
            // The same cancel-then-launch order as StartUpdate, so at most one offers-seen job
            // from this branch is held in offersSeen.
            offersSeen = viewModelScope.launch { offersSeenRoutine() }
        }
        SettingsAction.UpdatesHidden -> {
            // A dismiss of the updates sheet cancels both jobs and drops the one-tap token, so a
            // later one-tap install needs a fresh token.
            offersSeen?.cancel()
            installWhenReady?.cancel()
            // With the token null, every InstallOneTapUpdate fails the token check until a new
            // token is set.
            oneTapToken = null
        }
        SettingsAction.InstallUpdate -> {
            // Clear any prior refused grant, then install only when the car is not moving.
            installGrantDeclined.value = false
            // Both this and the one-tap branch install only when currentOrUnknown(motion) returns
            // something other than MOVING. If the car is MOVING, nothing is installed and nothing
            // is reported. installGrantDeclined has still been reset to false on the line above.
            if (currentOrUnknown(motion) != VehicleMotion.MOVING) updater.install()
        }
        is SettingsAction.InstallOneTapUpdate -> {
            // A one-tap install needs a car that is not moving and the token currently on offer.
            // Once spent, the token is cleared so a later install can't reuse it.
            installGrantDeclined.value = false
            // Both conditions must hold. For example, if oneTapToken is null after UpdatesHidden,
            // any token in the action fails the equality check and the action does nothing beyond
            // clearing installGrantDeclined.
            if (
                currentOrUnknown(motion) != VehicleMotion.MOVING &&
                oneTapToken == action.token
            ) {
                // The token is cleared before install is called, so a second action with the same
                // token fails the check above.
                oneTapToken = null
                updater.install()
            }
        }
        // This is the only branch that sets the flag to true. StartUpdate, InstallUpdate and
        // InstallOneTapUpdate each set it back to false.
        SettingsAction.InstallGrantDeclined -> installGrantDeclined.value = true
        is SettingsAction.SetUpdateAutoCheck -> updatePreferences.setAutoCheck(action.value)
        SettingsAction.AcknowledgeUpdatedTo -> updater.acknowledgeUpdatedTo()
        is SettingsAction.ResetToDefaults -> {
            // The five stores are reset one after another. dockPreferences is not among them; only
            // ResetDock resets it.
            displayPreferences.resetToDefaults()
            locationPreferences.resetToDefaults()
            fontPreferences.resetToDefaults()
            calendarPreferences.resetToDefaults()
            updatePreferences.resetToDefaults()
        }
        is SettingsAction.ResetSection -> {
            // A section's own display keys reset as a batch.
            displayPreferences.resetKeys(action.sectionId.displayKeys)
            // Then the section's non-display store, if it has one. Screen, Units and Map
            // reset only their display keys.
            when (action.sectionId) {
                // Location, Updates, Appearance and Panels each also reset a whole second store,
                // not just the keys listed for the section.
                SettingsSectionId.LOCATION -> locationPreferences.resetToDefaults()
                SettingsSectionId.UPDATES -> updatePreferences.resetToDefaults()
                SettingsSectionId.APPEARANCE -> fontPreferences.resetToDefaults()
                SettingsSectionId.PANELS -> calendarPreferences.resetToDefaults()
                // The trailing comma before the arrow is valid Kotlin, and Unit makes these three
                // sections a no-op after their display keys are reset.
                SettingsSectionId.SCREEN,
                SettingsSectionId.UNITS,
                SettingsSectionId.MAP,
                -> Unit
            }
        }
        // Only the dock store is reset; display keys such as the dock position and width are left
        // alone.
        SettingsAction.ResetDock -> dockPreferences.resetToDefaults()
    }
}
