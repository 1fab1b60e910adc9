/*
 * Gathers diagnostic facts about the app, device and system by querying Android services and the
 * package manager each time a section method is called, and wraps the rows in SectionPayload
 * values built with the fact, status and yesNo helpers. No state is kept apart from the Context,
 * so the public methods can run in any order. performanceFacts is the only suspending one: it
 * moves to the main thread to time Choreographer frames under a timeout. Top-level helpers turn
 * platform codes into readable names or enums, and webGl2NeedOf works out the WebGL2 need that
 * graphicsFacts and mapFacts report.
 */
package io.github.talrolix.femto.data.diagnostics

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import android.text.format.DateFormat
import android.view.Choreographer
import android.view.Display
import android.view.InputDevice
import androidx.core.app.NotificationManagerCompat
import io.github.talrolix.femto.BuildConfig
import io.github.talrolix.femto.data.common.hasRecordAudioPermission
import io.github.talrolix.femto.data.display.DisplaySettings
import io.github.talrolix.femto.data.display.GoogleMapsRendering
import io.github.talrolix.femto.data.display.MapBackend
import io.github.talrolix.femto.data.map.MapRuntimeSignals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Locale
import kotlin.coroutines.resume

/** Nanoseconds in one minute. */
private const val NANOS_PER_MINUTE: Long = 60_000_000_000L

/** Frames sampled for the performance section. */
private const val SAMPLED_FRAMES = 60

/** How long frame sampling may take before the section gives up. */
private const val FRAME_SAMPLE_TIMEOUT_MS = 3_000L

/** A frame slower than this many frame periods counts as delayed. */
private const val DELAYED_FRAME_FACTOR = 1.5

/** Lines of the log tail. */
private const val LOG_TAIL_LINES = 200

/**
 * Reads what Android reports about the app, the device and its facilities for the sections that
 * have no store of their own.
 */
internal class EnvironmentFactsCollector(private val context: Context) {
    /** Package, version and build of the app. */
    fun appFacts(): SectionPayload {
        // Flags 0 are enough here because only firstInstallTime and lastUpdateTime are read, both
        // epoch milliseconds that are turned into Instants.
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return SectionPayload.Facts(
            listOf(
                fact("Package", context.packageName),
                fact("Version", "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"),
                fact("Build", "${BuildConfig.BUILD_TYPE} ${BuildConfig.FLAVOR}"),
                fact("Target SDK", context.applicationInfo.targetSdkVersion),
                fact("Installed", Instant.ofEpochMilli(info.firstInstallTime)),
                fact("Updated", Instant.ofEpochMilli(info.lastUpdateTime)),
            ),
        )
    }

    /** The last recorded exits of the app; crashes and ANRs are warnings. */
    fun crashHistoryFacts(): SectionPayload {
        // A pid of 0 asks for exits of every process of the package, and at most 10 of the most
        // recent entries come back.
        val exits = context.service<ActivityManager>()
            .getHistoricalProcessExitReasons(context.packageName, 0, 10)
        // With no recorded exits the section still shows a single OK row instead of an empty list.
        if (exits.isEmpty()) return SectionPayload.Facts(listOf(status("Recorded exits", "none", FactHealth.OK)))
        return SectionPayload.Facts(
            exits.map { exit ->
                val crashed = exit.reason == ApplicationExitInfo.REASON_CRASH ||
                    exit.reason == ApplicationExitInfo.REASON_CRASH_NATIVE ||
                    exit.reason == ApplicationExitInfo.REASON_ANR
                // Each row is labelled with the ISO instant of the exit, and a description, when
                // present, is appended after a colon.
                status(
                    Instant.ofEpochMilli(exit.timestamp).toString(),
                    exitReasonName(exit.reason) + (exit.description?.let { ": $it" } ?: ""),
                    if (crashed) FactHealth.WARNING else FactHealth.INFO,
                )
            },
        )
    }

    /** Maker, model, Android version, ABIs and memory. */
    fun deviceFacts(): SectionPayload {
        // getMemoryInfo fills the object passed in, and totalMem is then divided by 1024 × 1024,
        // so 8_000_000_000 bytes shows as 7629 MB.
        val memory = ActivityManager.MemoryInfo()
        context.service<ActivityManager>().getMemoryInfo(memory)
        return SectionPayload.Facts(
            listOf(
                fact("Model", "${Build.MANUFACTURER} ${Build.MODEL}"),
                fact("Android", "${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})"),
                fact("ABIs", Build.SUPPORTED_ABIS.joinToString()),
                fact("Memory", "${memory.totalMem / (1024 * 1024)} MB"),
            ),
        )
    }

    /** Size, density, font scale and refresh rate of the display. */
    fun displayFacts(): SectionPayload {
        // Resolution and density come from the resources' metrics, not from the Display, so they
        // reflect this context's configuration.
        val metrics = context.resources.displayMetrics
        val configuration = context.resources.configuration
        // The default display may be null, and then the refresh rate reads "unknown".
        val display = context.service<DisplayManager>().getDisplay(Display.DEFAULT_DISPLAY)
        // Night mode is true only when the masked uiMode bits equal UI_MODE_NIGHT_YES, so an
        // undefined night mode counts as false.
        return SectionPayload.Facts(
            listOf(
                fact("Resolution", "${metrics.widthPixels} × ${metrics.heightPixels} px"),
                fact("Density", "${metrics.densityDpi} dpi (×${metrics.density})"),
                fact("Smallest width", "${configuration.smallestScreenWidthDp} dp"),
                fact("Font scale", configuration.fontScale),
                fact("Refresh rate", display?.let { "${it.refreshRate} Hz" } ?: "unknown"),
                fact(
                    "Night mode",
                    configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES,
                ),
            ),
        )
    }

    /** OpenGL ES version, and whether the map's WebGL2 need is met by it. */
    fun graphicsFacts(need: WebGl2Need): SectionPayload {
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x30002 is shown as "3.2".
        val glEs = context.service<ActivityManager>().deviceConfigurationInfo.reqGlEsVersion
        // WebGL2 is built on OpenGL ES 3.0.
        val hasEs3 = glEs >= 0x30000
        // ES 3.0 or newer always reports supported, whatever the need; only without it does the
        // need choose between error, warning and info.
        val webGl2 = when {
            hasEs3 -> status("WebGL2", "supported", FactHealth.OK)
            need == WebGl2Need.TO_RENDER -> status("WebGL2", "needed to render the map", FactHealth.ERROR)
            need == WebGl2Need.FOR_VECTOR -> status("WebGL2", "needed for vector maps", FactHealth.WARNING)
            else -> status("WebGL2", "not needed", FactHealth.INFO)
        }
        return SectionPayload.Facts(listOf(fact("OpenGL ES", "${glEs shr 16}.${glEs and 0xffff}"), webGl2))
    }

    /** Every permission the app asks for, and the special accesses beside them. */
    fun permissionFacts(): SectionPayload {
        // GET_PERMISSIONS fills requestedPermissions, which can be null for a package that
        // requests none, hence orEmpty.
        val packageManager = context.packageManager
        val requested = packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions
            .orEmpty()
        val rows = requested.map { name ->
            val dangerous = runCatching {
                packageManager.getPermissionInfo(name, 0).protection == PermissionInfo.PROTECTION_DANGEROUS
            }.getOrDefault(false)
            // Each row records the name, whether it is granted right now and whether its
            // protection level is dangerous.
            PermissionRow(name, context.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED, dangerous)
        }
        val power = context.service<PowerManager>()
        // Besides the table, three special accesses are listed that are not runtime permissions
        // and so cannot be read with checkSelfPermission.
        return SectionPayload.PermissionTable(
            rows,
            listOf(
                yesNo("Notification access", hasNotificationAccess()),
                yesNo("May install updates", packageManager.canRequestPackageInstalls(), FactHealth.INFO),
                yesNo("Battery optimisation off", power.isIgnoringBatteryOptimizations(context.packageName), FactHealth.INFO),
            ),
        )
    }

    /** What the music card needs: notification access for the sessions, the microphone for the spectrum. */
    fun musicFacts(): SectionPayload = SectionPayload.Facts(
        listOf(
            yesNo("Notification access", hasNotificationAccess(), FactHealth.ERROR),
            yesNo("Microphone (spectrum)", context.hasRecordAudioPermission(), FactHealth.INFO),
        ),
    )

    /** Whether the active network is online, validated and metered, and over what. */
    fun networkFacts(): SectionPayload {
        // getNetworkCapabilities returns null when there is no active network, and then the
        // section is a single offline error row.
        val connectivity = context.service<ConnectivityManager>()
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
            ?: return SectionPayload.Facts(listOf(status("Online", "offline", FactHealth.ERROR)))
        // A network can carry several transports at once, so every matching one is joined, for
        // example "Wi-Fi, VPN".
        val transport = listOf(
            NetworkCapabilities.TRANSPORT_WIFI to "Wi-Fi",
            NetworkCapabilities.TRANSPORT_CELLULAR to "cellular",
            NetworkCapabilities.TRANSPORT_ETHERNET to "ethernet",
            NetworkCapabilities.TRANSPORT_BLUETOOTH to "Bluetooth",
            NetworkCapabilities.TRANSPORT_VPN to "VPN",
        ).filter { capabilities.hasTransport(it.first) }.joinToString { it.second }
        // Metered is the negation of NOT_METERED, since the platform only has a capability for the
        // unmetered case.
        return SectionPayload.Facts(
            listOf(
                yesNo("Online", capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET), FactHealth.ERROR),
                yesNo("Validated", capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)),
                fact("Transport", transport.ifEmpty { "unknown" }),
                fact("Metered", !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)),
            ),
        )
    }

    /** Location switch, providers, permissions and the age of the last GPS fix. */
    @SuppressLint("MissingPermission")
    fun locationFacts(): SectionPayload {
        // MissingPermission is suppressed because getLastKnownLocation is called only after the
        // fine-location check below.
        val locationManager = context.service<LocationManager>()
        val fine = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val coarse = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        // Without fine permission the GPS fix is never queried, and the row shows "none".
        val lastFix = if (fine) locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) else null
        // Approximate location is true when either grant is held, because fine access includes
        // coarse accuracy.
        return SectionPayload.Facts(
            listOf(
                yesNo("Location on", locationManager.isLocationEnabled, FactHealth.ERROR),
                yesNo("Precise location", fine),
                yesNo("Approximate location", fine || coarse, FactHealth.ERROR),
                fact("Enabled providers", locationManager.getProviders(true).joinToString().ifEmpty { "none" }),
                fact("Last GPS fix", lastFix?.let { Instant.ofEpochMilli(it.time) } ?: "none"),
            ),
        )
    }

    /** Locale, time zone, clock format and automatic time. */
    fun localeTimeFacts(): SectionPayload {
        // When AUTO_TIME is absent the default of 1 treats the clock as set automatically.
        val autoTime = Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME, 1) == 1
        return SectionPayload.Facts(
            listOf(
                fact("Locale", Locale.getDefault().toLanguageTag()),
                fact("Time zone", ZoneId.systemDefault().id),
                fact("24-hour clock", DateFormat.is24HourFormat(context)),
                fact("Now", ZonedDateTime.now().withNano(0)),
                yesNo("Automatic time", autoTime),
            ),
        )
    }

    /** Frame times, thermal level, memory pressure and uptime. */
    suspend fun performanceFacts(): SectionPayload {
        // Memory pressure and thermal status are read before the frame sampling, which can suspend
        // for up to three seconds.
        val activityManager = context.service<ActivityManager>()
        val memory = ActivityManager.MemoryInfo().also(activityManager::getMemoryInfo)
        val thermal = thermalLevelOf(context.service<PowerManager>().currentThermalStatus)
        val frames = sampleFrames()
        // listOfNotNull keeps only non-null rows, and a failed frame sample becomes a "not
        // sampled" fact instead; uptime divides elapsed nanoseconds by 60e9, so 5_400_000_000_000
        // ns shows as 90 min.
        return SectionPayload.Facts(
            listOfNotNull(
                frames?.let {
                    // The row turns into a warning only when more than 10 percent of the sampled
                    // frames were delayed.
                    status(
                        "Frames",
                        "median ${it.medianMs} ms, worst ${it.worstMs} ms, ${it.delayedPercent}% delayed " +
                            "(${it.sampledFrames} frames)",
                        if (it.delayedPercent > 10) FactHealth.WARNING else FactHealth.OK,
                    )
                } ?: fact("Frames", "not sampled"),
                status("Thermal", thermal.name, if (thermal.isThrottling) FactHealth.WARNING else FactHealth.OK),
                status("Low memory", memory.lowMemory.toString(), if (memory.lowMemory) FactHealth.WARNING else FactHealth.OK),
                fact("Memory class", "${activityManager.memoryClass} MB"),
                fact("Uptime", "${SystemClock.elapsedRealtimeNanos() / NANOS_PER_MINUTE} min"),
            ),
        )
    }

    /** Touch screen, keyboard and the input devices attached. */
    fun inputFacts(): SectionPayload {
        val configuration = context.resources.configuration
        // getDevice can return null for a device removed since the ids were read, and mapNotNull
        // drops such ids.
        val devices = InputDevice.getDeviceIds().toList().mapNotNull { InputDevice.getDevice(it)?.name }
        return SectionPayload.Facts(
            listOf(
                fact("Touch screen", configuration.touchscreen == Configuration.TOUCHSCREEN_FINGER),
                fact("Keyboard", configuration.keyboard != Configuration.KEYBOARD_NOKEYS),
                fact("Input devices", devices.joinToString().ifEmpty { "none" }),
            ),
        )
    }

    /** The map backend, whether it drew, its last failure and the page's frame rate. */
    fun mapFacts(settings: DisplaySettings): SectionPayload {
        // The snapshot is taken once, so all rows below come from the same reading of the map
        // signals.
        val signals = MapRuntimeSignals.snapshot()
        val now = SystemClock.elapsedRealtime()
        return SectionPayload.Facts(
            listOf(
                fact("Backend", settings.mapBackend),
                fact("WebGL2 need", webGl2NeedOf(settings)),
                signals.rendered?.let { status("Rendered", it, FactHealth.OK) }
                    ?: status("Rendered", "not yet", FactHealth.INFO),
                signals.lastFailure?.let { failure ->
                    val ago = signals.lastFailureAtMs?.let { " (${(now - it) / 60_000} min ago)" }.orEmpty()
                    // The age is computed against SystemClock.elapsedRealtime and truncated to
                    // whole minutes, so a failure 150_000 ms ago reads "2 min ago".
                    status("Last failure", failure + ago, FactHealth.ERROR)
                } ?: status("Last failure", "none", FactHealth.OK),
                fact("Page frames", signals.pageFrames ?: "none"),
            ),
        )
    }

    /** The last lines this process logged. */
    fun logTail(): SectionPayload {
        // "-d" dumps the buffer and exits instead of following it, "-t" keeps the last
        // LOG_TAIL_LINES lines and "--pid" limits them to this process.
        val process = ProcessBuilder("logcat", "-d", "-t", LOG_TAIL_LINES.toString(), "--pid=${Process.myPid()}")
            .redirectErrorStream(true)
            .start()
        // Output is read to the end before waitFor, because a child blocked on a full pipe would
        // never exit; merged stderr means logcat errors appear as lines too.
        val lines = process.inputStream.bufferedReader().use { it.readLines() }
        process.waitFor()
        return SectionPayload.LogTail(lines)
    }

    /**
     * Notification access means this package is among the enabled notification listener packages.
     */
    private fun hasNotificationAccess(): Boolean =
        context.packageName in NotificationManagerCompat.getEnabledListenerPackages(context)

    /** Times [SAMPLED_FRAMES] frames on the main thread; null when no frames come in time. */
    private suspend fun sampleFrames(): FrameStats? {
        // If 61 frames do not arrive within FRAME_SAMPLE_TIMEOUT_MS, the block is cancelled and
        // the method returns null.
        val times = withTimeoutOrNull(FRAME_SAMPLE_TIMEOUT_MS) {
            // Choreographer.getInstance is bound to the calling thread's looper, so the callbacks
            // are registered on the main thread.
            withContext(Dispatchers.Main) {
                suspendCancellableCoroutine<List<Long>> { continuation ->
                    val choreographer = Choreographer.getInstance()
                    val frameTimes = ArrayList<Long>()
                    val callback = object : Choreographer.FrameCallback {
                        override fun doFrame(frameTimeNanos: Long) {
                            frameTimes += frameTimeNanos
                            // Collection stops at SAMPLED_FRAMES + 1 timestamps, since 61
                            // timestamps give exactly 60 intervals.
                            if (frameTimes.size > SAMPLED_FRAMES) {
                                continuation.resume(frameTimes)
                            } else {
                                // Frame callbacks fire once, so each frame re-posts the callback
                                // to get the next one.
                                choreographer.postFrameCallback(this)
                            }
                        }
                    }
                    choreographer.postFrameCallback(callback)
                    // On timeout or cancellation the pending callback is removed, so it stops
                    // re-posting itself.
                    continuation.invokeOnCancellation { choreographer.removeFrameCallback(callback) }
                }
            }
        } ?: return null
        // Sorting the consecutive intervals lets the median and the worst frame be read by index.
        val durations = times.zipWithNext { a, b -> b - a }.sorted()
        val refreshRate = context.service<DisplayManager>()
            .getDisplay(Display.DEFAULT_DISPLAY)?.refreshRate ?: 60f
        // At 60 Hz the period is about 16.67 ms, so with a factor of 1.5 an interval counts as
        // delayed above 25 ms.
        val periodNanos = 1_000_000_000.0 / refreshRate
        val delayed = durations.count { it > periodNanos * DELAYED_FRAME_FACTOR }
        // The median is the element at index size / 2, which is index 30 of 60 intervals, and
        // nanoseconds are truncated to whole ms, so 16_666_667 ns gives 16 ms.
        return FrameStats(
            sampledFrames = durations.size,
            medianMs = durations[durations.size / 2] / 1_000_000,
            worstMs = durations.last() / 1_000_000,
            delayedPercent = delayed * 100 / durations.size,
        )
    }
}

/** The system service [T]; a missing one fails the section, which then reads as unavailable. */
private inline fun <reified T : Any> Context.service(): T = checkNotNull(getSystemService(T::class.java))

/** What the map needs of WebGL2 with [settings]: the OSM page draws with it, Google Maps only for vector maps. */
internal fun webGl2NeedOf(settings: DisplaySettings): WebGl2Need = when {
    // OSM is checked first, so with that backend the Google Maps rendering setting has no effect.
    settings.mapBackend == MapBackend.OSM -> WebGl2Need.TO_RENDER
    settings.googleMapsRendering == GoogleMapsRendering.RASTER -> WebGl2Need.NONE
    else -> WebGl2Need.FOR_VECTOR
}

/** The [ThermalLevel] of a PowerManager thermal [status]. */
private fun thermalLevelOf(status: Int): ThermalLevel = when (status) {
    // Any status outside the listed constants maps to UNKNOWN instead of failing.
    PowerManager.THERMAL_STATUS_NONE -> ThermalLevel.NONE
    PowerManager.THERMAL_STATUS_LIGHT -> ThermalLevel.LIGHT
    PowerManager.THERMAL_STATUS_MODERATE -> ThermalLevel.MODERATE
    PowerManager.THERMAL_STATUS_SEVERE -> ThermalLevel.SEVERE
    PowerManager.THERMAL_STATUS_CRITICAL -> ThermalLevel.CRITICAL
    PowerManager.THERMAL_STATUS_EMERGENCY -> ThermalLevel.EMERGENCY
    PowerManager.THERMAL_STATUS_SHUTDOWN -> ThermalLevel.SHUTDOWN
    else -> ThermalLevel.UNKNOWN
}

/** A readable name of an [ApplicationExitInfo] reason. */
private fun exitReasonName(reason: Int): String = when (reason) {
    // Unlisted reasons keep their numeric code, for example "other (4)".
    ApplicationExitInfo.REASON_CRASH -> "crash"
    ApplicationExitInfo.REASON_CRASH_NATIVE -> "native crash"
    ApplicationExitInfo.REASON_ANR -> "ANR"
    ApplicationExitInfo.REASON_LOW_MEMORY -> "low memory"
    ApplicationExitInfo.REASON_EXIT_SELF -> "exited"
    ApplicationExitInfo.REASON_USER_REQUESTED -> "stopped by user"
    ApplicationExitInfo.REASON_SIGNALED -> "killed"
    else -> "other ($reason)"
}
