/*
 * Builds a HomeViewModel by creating each data-layer repository from the application and passing
 * the view model their flows and callbacks rather than the repositories themselves. The location
 * flow from LocationGraph feeds the reverse geocoder, the weather and system-status repositories,
 * and the view model. The clock's tick flow drives both weather and calendar. One OkHttpClient
 * with a disk cache serves every HTTP client built here. The clock's coroutine scope is created
 * per call and cancelled when the view model closes.
 */
package io.github.talrolix.femto.ui.home

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import io.github.talrolix.femto.BuildConfig
import io.github.talrolix.femto.data.apps.AppsRepository
import io.github.talrolix.femto.data.calendar.CalendarPreferences
import io.github.talrolix.femto.data.calendar.CalendarRepository
import io.github.talrolix.femto.data.clock.ClockRepository
import io.github.talrolix.femto.data.common.femtoUserAgent
import io.github.talrolix.femto.data.display.DisplayPreferences
import io.github.talrolix.femto.data.geocoding.NominatimApi
import io.github.talrolix.femto.data.geocoding.NominatimReverseGeocoder
import io.github.talrolix.femto.data.geocoding.PlatformReverseGeocoder
import io.github.talrolix.femto.data.geocoding.ReverseGeocoder
import io.github.talrolix.femto.data.geocoding.ReverseGeocoderRepository
import io.github.talrolix.femto.data.location.LocationGraph
import io.github.talrolix.femto.data.music.AudioSpectrumRepository
import io.github.talrolix.femto.data.music.MusicSessionRepository
import io.github.talrolix.femto.data.system.SystemStatusRepository
import io.github.talrolix.femto.data.update.UpdatePreferences
import io.github.talrolix.femto.data.update.UpdateRepository
import io.github.talrolix.femto.data.weather.MetNorwayApi
import io.github.talrolix.femto.data.weather.WeatherRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import java.io.File
import okhttp3.Cache
import okhttp3.OkHttpClient

/**
 * Wires the [HomeViewModel] with its data-layer repositories.
 */
class HomeViewModelFactory(
    private val application: Application,
) : ViewModelProvider.Factory {
    /**
     * The modelClass argument is never inspected, so the result is always a HomeViewModel cast to
     * T, which is what the suppressed warning covers.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras,
    ): T {
        // The application-scoped LocationGraph supplies both the location fixes
        // and the accumulated trip state.
        val locationGraph = LocationGraph.get(application)
        // This single flow instance is passed to the geocoder, weather and system-status
        // repositories and to the view model.
        val gpsFixes = locationGraph.locationFlow()
        // The clock's scope ends with the view model, so its receiver goes with the screen.
        val clockScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val clockRepo = ClockRepository(application, scope = clockScope)
        // One tick flow is shared by the weather and calendar repositories.
        val ticker = clockRepo.tickFlow()
        // One client, so geocoding and weather requests share its disk cache, which is 5 × 1024 ×
        // 1024 = 5,242,880 bytes under cacheDir/http_cache.
        val httpClient =
            OkHttpClient
                .Builder()
                // Shared 5 MiB HTTP cache.
                .cache(Cache(File(application.cacheDir, "http_cache"), 5L * 1024 * 1024))
                .build()
        // Blank values become null, so a blank string means no endpoint is configured. In this
        // build it is empty, so the platform geocoder is always chosen.
        val endpoint: String? = BuildConfig.GEOCODER_BASE_URL.takeIf { it.isNotBlank() }
        // This uses the same blank-to-null rule as endpoint, and the result is passed only to the
        // Nominatim client.
        val contactEmail: String? = "".takeIf { it.isNotBlank() }
        // A configured Nominatim endpoint takes precedence over the platform geocoder.
        val geocoder: ReverseGeocoder =
            if (endpoint != null) {
                NominatimReverseGeocoder(NominatimApi(httpClient, endpoint, femtoUserAgent, contactEmail = contactEmail))
            } else {
                PlatformReverseGeocoder(application)
            }
        // This pairs the shared fixes with whichever geocoder was chosen above to produce the
        // address flow.
        val reverseGeocoderRepo = ReverseGeocoderRepository(gpsFixes, geocoder)
        // The weather API takes its base URL straight from the build config and shares the client
        // and user agent with the geocoder.
        val metApi = MetNorwayApi(httpClient, BuildConfig.WEATHER_BASE_URL, femtoUserAgent)
        val weatherRepo = WeatherRepository(api = metApi, fixes = gpsFixes, ticker = ticker)
        val musicSession = MusicSessionRepository(application)
        val audioSpectrum = AudioSpectrumRepository(application)
        val calendarPrefs = CalendarPreferences(application)
        // The calendar repository receives the tick flow and the hidden calendar ids from
        // preferences.
        val calendarRepo = CalendarRepository(application, ticker, calendarPrefs.hiddenCalendarIds)
        val systemStatusRepo = SystemStatusRepository(application, gpsFixes)
        val appsRepo = AppsRepository(application)
        val displayPreferences = DisplayPreferences(application)
        val updatePreferences = UpdatePreferences(application)
        // musicBandsFlow is passed as an unevaluated function reference, so the spectrum flow is
        // obtained only when the view model calls it.
        val viewModel = HomeViewModel(
            locationFlow = gpsFixes,
            addressFlow = reverseGeocoderRepo.addressFlow(),
            weatherSnapshotFlow = weatherRepo.snapshotFlow(),
            musicStateFlow = musicSession.stateFlow(),
            calendarSnapshotFlow = calendarRepo.snapshotFlow(),
            systemStatusFlow = systemStatusRepo.statusFlow(),
            tripStateFlow = locationGraph.tripState,
            onlineFlow = systemStatusRepo.onlineFlow(),
            updateFlow = UpdateRepository.observe(application) { it.state },
            updateSettingsFlow = updatePreferences.settings,
            beginPromptDedup = updatePreferences::recordPrompted,
            // Transport commands go to the application-scoped MusicSessionRepository.
            musicTransport = musicSession::send,
            playViaMediaKey = musicSession::dispatchPlayMediaKey,
            onTripReset = locationGraph::resetTrip,
            launchableComponentFor = appsRepo::launcherComponentFor,
            // Emits only when the music-spectrum display setting changes.
            showSpectrum = displayPreferences.settings.map { it.musicSpectrum }.distinctUntilChanged(),
            musicBandsFlow = audioSpectrum::bandsFlow,
        )
        // Registering this before returning ties the clock scope to the view model's lifetime;
        // without it the clock's coroutines would keep running after the screen is gone.
        viewModel.addCloseable { clockScope.cancel() }
        return viewModel as T
    }
}
