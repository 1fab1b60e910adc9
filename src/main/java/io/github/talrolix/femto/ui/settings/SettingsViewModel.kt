/*
 * Gathers the preference stores, the track log and the updater behind one view model and folds
 * their flows into one SettingsUiState. The stores combine into storeState, with the dock flag
 * merged last. The updater, update preferences, motion and the declined flag combine into
 * updatesState. Both join the export state in uiState. The internal job, token and flag fields are
 * mutable state shared by performAction and the two routines below. A one-tap install leaves
 * through a buffered channel that the screen collects and answers with an action.
 */
package io.github.talrolix.femto.ui.settings

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import io.github.talrolix.femto.data.calendar.CalendarCatalogState
import io.github.talrolix.femto.data.calendar.CalendarPreferences
import io.github.talrolix.femto.data.calendar.calendarCatalogFlow
import io.github.talrolix.femto.data.common.whileUiSubscribed
import io.github.talrolix.femto.data.display.DisplayPreferences
import io.github.talrolix.femto.data.dock.DockPreferences
import io.github.talrolix.femto.data.fonts.FontPreferences
import io.github.talrolix.femto.data.location.LocationGraph
import io.github.talrolix.femto.data.location.LocationPreferences
import io.github.talrolix.femto.data.location.TrackLogRepository
import io.github.talrolix.femto.data.location.VehicleMotion
import io.github.talrolix.femto.data.location.currentOrUnknown
import io.github.talrolix.femto.data.update.UpdatePreferences
import io.github.talrolix.femto.data.update.UpdateRepository
import io.github.talrolix.femto.data.update.UpdateState
import io.github.talrolix.femto.data.update.VehicleMotionEmitter
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Holds the settings stores and the updater, exposes their combined [uiState] and applies each
 * [SettingsAction] through [performAction].
 */
class SettingsViewModel(
    internal val displayPreferences: DisplayPreferences,
    internal val locationPreferences: LocationPreferences,
    internal val dockPreferences: DockPreferences,
    internal val fontPreferences: FontPreferences,
    internal val calendarPreferences: CalendarPreferences,
    internal val updatePreferences: UpdatePreferences,
    internal val trackLog: TrackLogRepository,
    internal val updater: UpdaterPort,
    vehicleMotion: Flow<VehicleMotion>,
    calendarCatalog: Flow<CalendarCatalogState>,
) : ViewModel() {
    /** Vehicle motion readings, null until the first arrives. */
    private val motionState: StateFlow<VehicleMotion?> =
        vehicleMotion.stateIn(viewModelScope, whileUiSubscribed, null)

    /**
     * Lets non-suspending callers read the latest reading without collecting motionState.
     */
    internal val motion: VehicleMotion?
        get() = motionState.value

    /**
     * Module-visible and mutable so performAction can move it between Idle, Running, Done and
     * Failed; uiState picks up each change directly.
     */
    internal val trackExportState = MutableStateFlow<TrackExportState>(TrackExportState.Idle)

    /** Whether the driver refused the permission to install packages. */
    internal val installGrantDeclined = MutableStateFlow(false)

    /** The job that installs the release once its download is ready. */
    internal var installWhenReady: Job? = null

    /** The job that records the offered versions as seen while Updates shows. */
    internal var offersSeen: Job? = null

    /** The token of the one-tap install on offer, or null. */
    internal var oneTapToken: Long? = null

    /**
     * Pre-incremented, so the first offer gets token 1 and the next gets 2. A stale
     * InstallOneTapUpdate carrying 1 then no longer matches oneTapToken.
     */
    private var nextToken = 0L

    /**
     * With a buffered channel, send suspends only when the buffer is full, so a token sent while
     * no screen collects waits for one. receiveAsFlow hands each token to a single collector.
     */
    private val requests = Channel<Long>(Channel.BUFFERED)

    /** One-tap install tokens the screen is to send back as [SettingsAction.InstallOneTapUpdate]. */
    val installRequests: Flow<Long> = requests.receiveAsFlow()

    /**
     * combine takes at most five flows in this form, so the dock flag joins through a second
     * combine. Nothing is emitted until every source has emitted once.
     */
    private val storeState =
        combine(
            displayPreferences.settings,
            fontPreferences.selection,
            locationPreferences.settings,
            calendarPreferences.hiddenCalendarIds,
            calendarCatalog,
        ) { display, fonts, location, hidden, calendars ->
            buildStoreState(display, fonts, location, hidden, calendars)
        }.combine(dockPreferences.statusClusterVisible) { state, visible -> state.copy(dockStatusVisible = visible) }

    /**
     * motionState starts at null, so motion goes through currentOrUnknown before buildUpdatesState
     * uses it.
     */
    private val updatesState =
        combine(
            updater.state,
            updater.updatedTo,
            updatePreferences.settings,
            motionState,
            installGrantDeclined,
        ) { state, updatedTo, settings, motion, declined ->
            buildUpdatesState(state, updatedTo, settings, currentOrUnknown(motion), declined)
        }

    /**
     * Until all three sources emit, subscribers see SettingsUiState.initial.
     */
    val uiState: StateFlow<SettingsUiState> =
        combine(storeState, trackExportState, updatesState) { store, export, updates ->
            buildUiState(store, export, false, updates)
        }.stateIn(viewModelScope, whileUiSubscribed, SettingsUiState.initial)

    /** Applies [action] in the view model's scope. */
    fun onAction(action: SettingsAction) {
        // Each action runs in its own coroutine, so two quick actions can overlap once
        // performAction suspends, and their order of completion is not fixed.
        viewModelScope.launch { performAction(action) }
    }

    /** Waits for the download to be ready, then offers a one-tap install to the screen. */
    internal suspend fun installWhenReadyRoutine() {
        // Suspends until the updater state yields a Ready value.
        updater.state.first { it is UpdateState.Ready }
        // A fresh token per readiness; the first call gives 1.
        val token = ++nextToken
        // Stored before the send, so the token the screen sends back already matches.
        oneTapToken = token
        // InstallRequestsEffect turns the token into InstallOneTapUpdate, which goes through the
        // install-grant wrapper before reaching onAction.
        requests.send(token)
    }

    /** Records every version offered while the Updates page shows as prompted. */
    internal suspend fun offersSeenRoutine() {
        // Feeds every value OfferedVersionFlow derives from the updater state to recordPrompted,
        // for as long as this coroutine runs.
        OfferedVersionFlow(updater.state).collect { recordPrompted(it) }
    }
}

/**
 * Builds the view model from the Application alone, wiring each store to its instance.
 */
class SettingsViewModelFactory(
    private val application: Application,
) : ViewModelProvider.Factory {
    /**
     * create ignores modelClass and always returns a SettingsViewModel, so the cast holds only
     * when that class is requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras,
    ): T {
        // The location preferences and the track log both come from this one graph.
        val graph = LocationGraph.get(application)
        // vehicleMotion is a cold flow: the emitter runs once per collection, which the stateIn
        // inside the view model starts.
        return SettingsViewModel(
            displayPreferences = DisplayPreferences(application),
            locationPreferences = graph.preferences,
            dockPreferences = DockPreferences(application),
            fontPreferences = FontPreferences(application),
            calendarPreferences = CalendarPreferences(application),
            updatePreferences = UpdatePreferences(application),
            trackLog = graph.trackLog,
            updater = UpdateRepository.get(application),
            vehicleMotion = flow { VehicleMotionEmitter(application)(this) },
            calendarCatalog = calendarCatalogFlow(application),
        ) as T
    }
}
