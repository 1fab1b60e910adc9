package io.github.talrolix.femto.ui.home

import android.content.ComponentName
import android.content.Intent
import android.location.Location
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.talrolix.femto.data.calendar.CalendarSnapshot
import io.github.talrolix.femto.data.common.whileUiSubscribed
import io.github.talrolix.femto.data.dock.DockNavId
import io.github.talrolix.femto.data.geocoding.ShortAddress
import io.github.talrolix.femto.data.location.TripState
import io.github.talrolix.femto.data.music.MusicCardState
import io.github.talrolix.femto.data.music.MusicCommand
import io.github.talrolix.femto.data.system.SystemStatus
import io.github.talrolix.femto.data.update.UpdateManifest
import io.github.talrolix.femto.data.update.UpdateSettings
import io.github.talrolix.femto.data.update.UpdateState
import io.github.talrolix.femto.data.update.offersUpdate
import io.github.talrolix.femto.data.weather.WeatherSnapshot
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Below this speed (m/s, about 3.6 km/h) the car counts as parked for the update prompt. */
private const val PARKED_SPEED_MPS = 1.0

/**
 * The home screen's state holder: combines the data sources into [uiState], turns [HomeAction]s
 * into [HomeEvent]s for the activity (or runs them here: music commands, trip reset), and raises
 * the update prompt once per offered version after the car has stood parked for
 * [UPDATE_PROMPT_PARKED_DWELL_MS].
 */
@OptIn(ExperimentalCoroutinesApi::class)
internal class HomeViewModel(
    locationFlow: Flow<Location?>,
    addressFlow: Flow<ShortAddress?>,
    weatherSnapshotFlow: Flow<WeatherSnapshot?>,
    musicStateFlow: Flow<MusicCardState>,
    calendarSnapshotFlow: Flow<CalendarSnapshot?>,
    systemStatusFlow: Flow<SystemStatus>,
    tripStateFlow: Flow<TripState>,
    onlineFlow: Flow<Boolean>,
    updateFlow: Flow<UpdateState>,
    updateSettingsFlow: Flow<UpdateSettings>,
    private val beginPromptDedup: suspend (Int) -> Unit,
    private val musicTransport: suspend (MusicCommand) -> Unit,
    private val playViaMediaKey: suspend () -> Unit,
    private val onTripReset: suspend () -> Unit,
    private val launchableComponentFor: suspend (String) -> ComponentName?,
    showSpectrum: Flow<Boolean>,
    musicBandsFlow: () -> Flow<FloatArray>,
) : ViewModel() {
    /**
     * These are the defaults each source starts from and the base every combined state is copied
     * from.
     */
    private val initial = HomeUiState.initial

    /**
     * Events wait in the buffer while the activity isn't collecting. receiveAsFlow hands each
     * event to one collector only, so a second collector would split the events rather than both
     * see them.
     */
    private val eventChannel = Channel<HomeEvent>(Channel.BUFFERED)

    /** One-off effects the activity carries out. */
    val events: Flow<HomeEvent> = eventChannel.receiveAsFlow()

    /** The offer the prompt shows, until the driver answers it. */
    private val updatePrompt = MutableStateFlow<UpdateManifest?>(null)

    /** Band magnitudes while the spectrum setting is on; empty otherwise. */
    private val spectrum: StateFlow<FloatArray> =
        showSpectrum
            .flatMapLatest { on -> if (on) musicBandsFlow() else flowOf(FloatArray(0)) }
            .stateIn(viewModelScope, whileUiSubscribed, FloatArray(0))

    // Each source starts from the initial value, so one silent source (no weather yet) does not
    // hold the whole screen back.
    private val core: Flow<CoreSignals> =
        combine(
            locationFlow.onStart { emit(initial.location) },
            addressFlow.onStart { emit(initial.address) },
            weatherSnapshotFlow.onStart { emit(initial.weather) },
            musicStateFlow.onStart { emit(initial.music) },
            updateFlow.map { it.offersUpdate() }.onStart { emit(initial.updateBadge) },
        ) { location, address, weather, music, updateBadge ->
            CoreSignals(location, address, weather, music, updateBadge)
        }

    /**
     * tripStateFlow gets no onStart default, so nothing here emits until the trip source has.
     * Until then uiState stays at initial.
     */
    private val withPanels: Flow<HomeUiState> =
        combine(
            core,
            calendarSnapshotFlow.onStart { emit(initial.calendar) },
            systemStatusFlow.onStart { emit(initial.systemStatus) },
            tripStateFlow,
            onlineFlow.onStart { emit(initial.online) },
        ) { core, calendar, status, trip, online ->
            initial.copy(
                location = core.location,
                address = core.address,
                weather = core.weather,
                music = core.music,
                updateBadge = core.updateBadge,
                calendar = calendar,
                systemStatus = status,
                trip = trip,
                online = online,
            )
        }

    /** The home screen's state. */
    val uiState: StateFlow<HomeUiState> =
        combine(withPanels, updatePrompt, showSpectrum.onStart { emit(false) }) { state, prompt, showBands ->
            state.copy(updatePrompt = prompt, spectrum = if (showBands) spectrum else null)
        }.stateIn(viewModelScope, whileUiSubscribed, initial)

    /**
     * This is launched in viewModelScope rather than tied to the UI subscription, so the dwell
     * keeps counting while nothing collects uiState.
     */
    init {
        // collectLatest cancels the wait on every new combined value, so distinctUntilChanged on
        // each input keeps a repeated, unchanged value from restarting the dwell.
        val offer = updateFlow.map { it.promptableOfferOrNull() }.distinctUntilChanged()
        // Only the crossing matters: 0.4 then 0.8 m/s stays parked and does not restart the wait,
        // while 1.0 m/s counts as moving.
        val parked = tripStateFlow.map { it.currentSpeedMps < PARKED_SPEED_MPS }.distinctUntilChanged()
        val prompted = updateSettingsFlow.map { it.lastPromptedVersionCode }.distinctUntilChanged()
        viewModelScope.launch {
            // The value is null unless parked with an offer whose version has not been prompted
            // yet. A null cancels any pending wait without clearing a prompt already shown.
            combine(offer, parked, prompted) { manifest, isParked, promptedVersion ->
                manifest?.takeIf { isParked && it.versionCode != promptedVersion }
            }.collectLatest { manifest ->
                if (manifest == null) return@collectLatest
                // Any move, answer or change of offer before the dwell ends cancels this wait.
                delay(UPDATE_PROMPT_PARKED_DWELL_MS)
                // Shown first: recording the version changes the combined value and cancels this block.
                updatePrompt.value = manifest
                beginPromptDedup(manifest.versionCode)
            }
        }
    }

    /** Carries out [action]: here, or as a [HomeEvent] for the activity. */
    fun onAction(action: HomeAction) {
        // The suspend callbacks (music, play, launch lookup, trip reset) each run in their own
        // viewModelScope coroutine, so they are cancelled when the view model is cleared. The
        // other actions send or set state at once.
        when (action) {
            is HomeAction.Nav -> navEvent(action.id)?.let(::send)
            is HomeAction.Music -> viewModelScope.launch { musicTransport(action.command) }
            HomeAction.MusicPlay -> viewModelScope.launch { playViaMediaKey() }
            HomeAction.MusicConnect -> send(HomeEvent.OpenNotificationListenerSettings)
            is HomeAction.LaunchSource ->
                viewModelScope.launch {
                    // A package with no launchable component sends no event.
                    launchableComponentFor(action.packageName)?.let { send(HomeEvent.LaunchComponent(it)) }
                }
            HomeAction.ResetTrip -> viewModelScope.launch { onTripReset() }
            is HomeAction.MapZoom -> send(HomeEvent.AdjustMapZoom(action.delta))
            HomeAction.MapToggleNorthUp -> send(HomeEvent.ToggleMapNorthUp)
            is HomeAction.OpenGeo -> send(HomeEvent.LaunchGeo(action.latitude, action.longitude))
            HomeAction.OpenCalendarApp -> send(HomeEvent.LaunchAppCategory(Intent.CATEGORY_APP_CALENDAR))
            HomeAction.OpenLicenses -> send(HomeEvent.OpenLicenses)
            // Clearing only hides the prompt and records nothing, since the version was already
            // passed to beginPromptDedup when it was shown.
            HomeAction.UpdatePromptAccepted -> {
                updatePrompt.value = null
                send(HomeEvent.OpenInAppSettings(startUpdate = true))
            }
            HomeAction.UpdatePromptDismissed -> updatePrompt.value = null
            is HomeAction.MoveDockNav -> send(HomeEvent.MoveDockNav(action.id, action.direction))
            is HomeAction.HideDockNav -> send(HomeEvent.HideDockNav(action.id))
            is HomeAction.MoveDockStatus -> send(HomeEvent.MoveDockStatus(action.id, action.direction))
            is HomeAction.HideDockStatus -> send(HomeEvent.HideDockStatus(action.id))
            HomeAction.ResetDock -> send(HomeEvent.ResetDock)
        }
    }

    /**
     * trySend never suspends. When the buffer is full the event is dropped and the result is not
     * checked.
     */
    private fun send(event: HomeEvent) {
        eventChannel.trySend(event)
    }

    /** The event of a dock nav button; Apps opens the drawer slot on the screen itself. */
    private fun navEvent(id: DockNavId): HomeEvent? =
        when (id) {
            // There is no else branch, so a new DockNavId does not compile until it has an event
            // here and an entry in navLabel and navIcon.
            DockNavId.PHONE -> HomeEvent.LaunchAppCategory(Intent.CATEGORY_APP_CONTACTS)
            DockNavId.APPS -> null
            DockNavId.MUSIC -> HomeEvent.LaunchAppCategory(Intent.CATEGORY_APP_MUSIC)
            DockNavId.NAVIGATION -> HomeEvent.LaunchAppCategory(Intent.CATEGORY_APP_MAPS)
            DockNavId.BROWSER -> HomeEvent.LaunchAppCategory(Intent.CATEGORY_APP_BROWSER)
            DockNavId.ASSISTANT -> HomeEvent.OpenAssistant
            DockNavId.SETTINGS -> HomeEvent.OpenInAppSettings()
        }
}
