/*
 * Tests HomeViewModel over fake sources. Location, weather, music and the other sources are empty
 * or fixed flows. Trip, update and update-settings state flows are driven by the tests. The
 * callbacks record their side effects into effects. Main is swapped for a StandardTestDispatcher
 * before each test, and runTest shares that scheduler, so runCurrent and advanceTimeBy also move
 * the model's coroutines in virtual time.
 */
package io.github.talrolix.femto.ui.home

import android.content.ComponentName
import io.github.talrolix.femto.data.dock.DockNavId
import io.github.talrolix.femto.data.dock.DockStatusId
import io.github.talrolix.femto.data.location.TripState
import io.github.talrolix.femto.data.music.MusicCommand
import io.github.talrolix.femto.data.update.UpdateManifest
import io.github.talrolix.femto.data.update.UpdateSettings
import io.github.talrolix.femto.data.update.UpdateState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** [HomeViewModel] over fake sources: actions to events and effects, and the update prompt. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {
    /**
     * Version code 7 is what the prompt dedup callback later records as "prompted 7".
     */
    private val manifest = UpdateManifest(7, "1.7", UpdateManifest.Apk("http://127.0.0.1/a.apk", 10, "00"))
    /**
     * The update state starts as Available, so the badge is set on the first collection.
     */
    private val update = MutableStateFlow<UpdateState>(UpdateState.Available(manifest))
    private val updateSettings = MutableStateFlow(UpdateSettings())
    private val trip = MutableStateFlow(TripState())
    private val effects = mutableListOf<Any>()

    @Before fun setUp() = Dispatchers.setMain(StandardTestDispatcher())

    @After fun tearDown() = Dispatchers.resetMain()

    private fun model() =
        HomeViewModel(
            locationFlow = emptyFlow(),
            addressFlow = emptyFlow(),
            weatherSnapshotFlow = emptyFlow(),
            musicStateFlow = emptyFlow(),
            calendarSnapshotFlow = emptyFlow(),
            systemStatusFlow = emptyFlow(),
            tripStateFlow = trip,
            onlineFlow = flowOf(true),
            updateFlow = update,
            updateSettingsFlow = updateSettings,
            beginPromptDedup = { code ->
                effects += "prompted $code"
                updateSettings.value = UpdateSettings(lastPromptedVersionCode = code)
                // The store's write takes a while after its value is out, as the app's does.
                delay(1)
            },
            musicTransport = { effects += it },
            playViaMediaKey = { effects += "media key" },
            onTripReset = { effects += "reset" },
            launchableComponentFor = { ComponentName(it, "$it.Main") },
            showSpectrum = flowOf(false),
            musicBandsFlow = { emptyFlow() },
        )

    @Test
    fun actionsBecomeEventsAndEffects() =
        runTest {
            val model = model()
            val events = mutableListOf<HomeEvent>()
            // Collects exactly nine events in the background scope, which ends with the test.
            backgroundScope.launch { model.events.take(9).toList(events) }
            // Twelve actions go in. The Apps nav yields nothing here, PlayPause and ResetTrip
            // reach the effect callbacks, and the other nine yield one event each, matching
            // take(9).
            listOf(
                HomeAction.Nav(DockNavId.SETTINGS),
                HomeAction.Nav(DockNavId.APPS),
                HomeAction.Nav(DockNavId.ASSISTANT),
                HomeAction.MapZoom(-1),
                HomeAction.MapToggleNorthUp,
                HomeAction.MoveDockNav(DockNavId.MUSIC, 1),
                HomeAction.HideDockStatus(DockStatusId.GPS),
                HomeAction.ResetDock,
                HomeAction.LaunchSource("org.example.player"),
                HomeAction.MusicConnect,
                HomeAction.Music(MusicCommand.PlayPause),
                HomeAction.ResetTrip,
            ).forEach(model::onAction)
            // runCurrent runs all queued tasks, including the coroutine that looks up the launch
            // component.
            runCurrent()
            assertEquals(
                listOf(
                    HomeEvent.OpenInAppSettings(),
                    HomeEvent.OpenAssistant,
                    HomeEvent.AdjustMapZoom(-1),
                    HomeEvent.ToggleMapNorthUp,
                    HomeEvent.MoveDockNav(DockNavId.MUSIC, 1),
                    HomeEvent.HideDockStatus(DockStatusId.GPS),
                    HomeEvent.ResetDock,
                    // The app lookup runs in a coroutine, so its event comes after the plain ones.
                    HomeEvent.OpenNotificationListenerSettings,
                    HomeEvent.LaunchComponent(ComponentName("org.example.player", "org.example.player.Main")),
                ),
                events,
            )
            // Neither the connect action nor PlayPause triggered the media-key fallback.
            assertEquals(listOf<Any>(MusicCommand.PlayPause, "reset"), effects)
        }

    @Test
    fun updatePromptComesOncePerVersionAfterTheParkedDwell() =
        runTest {
            val model = model()
            // Keeps uiState collected for the whole test, so its derived fields update as the
            // flows change.
            backgroundScope.launch { model.uiState.collect {} }
            runCurrent()
            assertTrue(model.uiState.value.updateBadge)
            // Stops 1 s short of the parked dwell.
            advanceTimeBy(UPDATE_PROMPT_PARKED_DWELL_MS - 1_000)
            // Driving off before the dwell ends cancels the prompt.
            trip.value = TripState(currentSpeedMps = 15.0)
            // While moving at 15 m/s, even two full dwells bring no prompt.
            advanceTimeBy(UPDATE_PROMPT_PARKED_DWELL_MS * 2)
            assertNull(model.uiState.value.updatePrompt)
            trip.value = TripState()
            // Once parked again, a full dwell plus 1 ms and a runCurrent bring up the prompt with
            // the manifest.
            advanceTimeBy(UPDATE_PROMPT_PARKED_DWELL_MS + 1)
            runCurrent()
            assertEquals(manifest, model.uiState.value.updatePrompt)
            model.onAction(HomeAction.UpdatePromptDismissed)
            advanceTimeBy(UPDATE_PROMPT_PARKED_DWELL_MS * 2)
            assertNull(model.uiState.value.updatePrompt)
            // After dismissal, two more dwells bring no prompt, because the dedup wrote code 7;
            // exactly one prompt was recorded.
            assertEquals(listOf<Any>("prompted 7"), effects)
        }
}
