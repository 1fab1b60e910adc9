/*
 * Runs the whole self-update cycle through one StateFlow of UpdateState. A check fetches the JSON
 * manifest and compares its versionCode with this build's. A download streams the APK into the
 * cache while hashing it. An install writes the verified file into a PackageInstaller session and
 * commits it. Each public call only launches a step on the repository's IO scope, and each step
 * first claims the state with getAndUpdate or compareAndSet, so a repeated tap while a step runs
 * does nothing. The installer's answer comes back as a broadcast to the inner receiver, which
 * moves Installing on to a confirmation, Ready again, UpToDate or Failed.
 */
package io.github.talrolix.femto.data.update

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import io.github.talrolix.femto.BuildConfig
import io.github.talrolix.femto.data.common.femtoUserAgent
import io.github.talrolix.femto.ui.settings.UpdaterPort
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.time.Instant

/**
 * The self-updater: checks the release feed at [baseUrl], downloads and verifies the offered APK,
 * and hands it to the system [PackageInstaller]. One per application through [get].
 *
 * @param context Any context; the application context is kept.
 * @param baseUrl Root of the release feed; the manifest is `latest/download/update.json` under it.
 */
class UpdateRepository(
    context: Context,
    private val baseUrl: String,
) : UpdaterPort {
    /**
     * The application context is kept because the receiver is registered on it and the instance
     * from get lives in the companion for the rest of the process.
     */
    private val app: Context = context.applicationContext
    private val preferences = UpdatePreferences(app)
    private val client = OkHttpClient()
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope and every later step;
     * Dispatchers.IO suits the blocking network calls and file copies.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * ignoreUnknownKeys lets the feed carry fields beyond UpdateManifest's without decoding
     * throwing.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Once Disabled, the state never leaves it: isResting is false for it, downloadOffered and
     * install ignore it, and the receiver needs Installing.
     */
    private val mutableState =
        MutableStateFlow<UpdateState>(
            if (BuildConfig.UPDATE_CHECK_ENABLED) UpdateState.Idle(lastAttemptAt = null) else UpdateState.Disabled,
        )

    /** The downloaded file handed to the installer, kept for a declined confirmation and for clean-up. */
    @Volatile
    private var installFile: File? = null

    override val state: StateFlow<UpdateState> = mutableState.asStateFlow()

    /**
     * Non-null only once this process runs a build at least as new as the release last handed to
     * the installer.
     */
    override val updatedTo: Flow<String?> = preferences.installedVersionName

    init {
        // The compareAndSet replaces only the initial Idle(null), so a check that already started,
        // or the Disabled state, is not overwritten by the stored time.
        scope.launch {
            // The idle state carries the stored attempt time once it is read.
            val last = preferences.settings.first().lastCheckAttemptAt ?: return@launch
            mutableState.compareAndSet(UpdateState.Idle(null), UpdateState.Idle(Instant.ofEpochMilli(last)))
        }
        // ACTION_INSTALL_STATUS must match the action in the status PendingIntent built in
        // startInstall, or the installer's result is never seen.
        ContextCompat.registerReceiver(
            app,
            InstallStatusReceiver(),
            IntentFilter(ACTION_INSTALL_STATUS),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }

    /**
     * Fire and forget: the result arrives only through state.
     */
    override fun checkNow() {
        scope.launch { check() }
    }

    override fun download() {
        scope.launch { downloadOffered() }
    }

    /** Installs a downloaded release, or reopens the installer's confirmation while one is pending. */
    override fun install() {
        // The state is read once. Ready starts a session. Installing with a stored confirmation
        // reopens the installer dialog, with NEW_TASK because app is not an activity. Every other
        // state ignores the call.
        when (val current = mutableState.value) {
            is UpdateState.Ready -> scope.launch { startInstall(current) }
            is UpdateState.Installing ->
                current.confirmation?.let { app.startActivity(Intent(it.intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            else -> Unit
        }
    }

    /**
     * Dropping the record turns updatedTo back to null.
     */
    override fun acknowledgeUpdatedTo() {
        scope.launch { preferences.clearInstallRecord() }
    }

    /**
     * While [autoCheck] is on, checks whenever the last attempt is [AUTO_CHECK_INTERVAL_MS] old (at
     * once when never checked), and suspends until cancelled. Off returns at once.
     */
    suspend fun maybeAutoCheck(autoCheck: Boolean) {
        // Both the setting being off and a Disabled state end the call before the loop.
        if (!autoCheck || mutableState.value is UpdateState.Disabled) return
        while (true) {
            // A missing time reads as 0, so wait is negative and a check runs at once; with the
            // last attempt an hour ago, wait is 23 hours.
            val last = preferences.settings.first().lastCheckAttemptAt ?: 0L
            val wait = last + AUTO_CHECK_INTERVAL_MS - System.currentTimeMillis()
            // After each delay the loop reads the stored time again, so a manual check in the
            // meantime pushes the next automatic one back.
            if (wait > 0) {
                delay(wait)
            } else if (mutableState.value.isResting()) {
                // Run in the repository's scope, so turning auto-check off does not cut a check short.
                scope.launch { check() }.join()
            } else {
                // While a step is busy, such as Downloading, the loop waits a full interval
                // instead of polling.
                delay(AUTO_CHECK_INTERVAL_MS)
            }
        }
    }

    /** Starts the background check, following the auto-check setting. */
    internal fun startAutoCheck() {
        scope.launch {
            // distinctUntilChanged keeps equal values from restarting the action; collectLatest
            // cancels the running action when a different value arrives.
            AutoCheckFlow(preferences.settings).distinctUntilChanged().collectLatest { AutoCheckAction(this@UpdateRepository)(it) }
        }
    }

    private suspend fun check() {
        // In a loop: the stored attempt time may replace the idle state meanwhile.
        val previous = mutableState.getAndUpdate { if (it.isResting()) UpdateState.Checking else it }
        // Only the caller that saw a resting state goes on, so two concurrent checks cannot both
        // run.
        if (!previous.isResting()) return
        // The time is stored before fetching, so a failed check also counts toward the interval.
        preferences.recordCheckAttempt(System.currentTimeMillis())
        mutableState.value =
            try {
                val manifest = fetchManifest()
                // Only a strictly higher versionCode is offered; feed 41 against build 41 gives
                // UpToDate.
                if (manifest.versionCode > BuildConfig.VERSION_CODE) UpdateState.Available(manifest) else UpdateState.UpToDate
            } catch (e: Exception) {
                // This Failed carries no manifest, so downloadOffered refuses to start from it.
                UpdateState.Failed(failureOf(e), manifest = null)
            }
    }

    /**
     * trimEnd keeps a base ending in "/" from producing a double slash before latest.
     */
    private fun fetchManifest(): UpdateManifest =
        request("${baseUrl.trimEnd('/')}/latest/download/update.json").use { response ->
            json.decodeFromString(UpdateManifest.serializer(), response.body!!.string())
        }

    private suspend fun downloadOffered() {
        // A Failed that still holds a manifest (from a failed download or install) allows a retry.
        val current = mutableState.value
        val manifest =
            when (current) {
                is UpdateState.Available -> current.manifest
                is UpdateState.Failed -> current.manifest ?: return
                else -> return
            }
        // The compareAndSet is against the exact state read above; if it changed in between, this
        // call quits.
        if (!mutableState.compareAndSet(current, UpdateState.Downloading(manifest, 0f))) return
        mutableState.value =
            try {
                UpdateState.Ready(manifest, fetchApk(manifest))
            } catch (e: Exception) {
                UpdateState.Failed(failureOf(e), manifest)
            }
    }

    /** Streams the APK into the cache, hashing as it goes; a size or SHA-256 mismatch fails with VERIFY. */
    private fun fetchApk(manifest: UpdateManifest): File {
        // Named by versionCode, so a retry of the same release writes over the same file.
        val file = File(File(app.cacheDir, "updates").apply { mkdirs() }, "update-${manifest.versionCode}.apk")
        val digest = MessageDigest.getInstance("SHA-256")
        var total = 0L
        request(manifest.apk.url).use { response ->
            response.body!!.byteStream().use { input ->
                val output = storage { FileOutputStream(file) }
                // Only file opens and writes go through storage, so a failing read from the
                // response stays an IOException and failureOf reports it as NETWORK.
                output.use {
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        storage { output.write(buffer, 0, read) }
                        digest.update(buffer, 0, read)
                        total += read
                        // Progress is reported per 64 KiB buffer and only when size is positive;
                        // 32768 of 65536 bytes gives 0.5.
                        if (manifest.apk.size > 0) {
                            mutableState.value = UpdateState.Downloading(manifest, total.toFloat() / manifest.apk.size)
                        }
                    }
                }
            }
        }
        // Two lowercase hex digits per byte; the comparison below ignores case, so an uppercase
        // manifest hash still matches.
        val sha256 = digest.digest().joinToString("") { "%02x".format(it) }
        // The byte count must equal the manifest size exactly, so a body that is longer or shorter
        // fails even if its hash matched.
        if (total != manifest.apk.size || !sha256.equals(manifest.apk.sha256, ignoreCase = true)) {
            file.delete()
            throw UpdateException(UpdateFailure.VERIFY)
        }
        return file
    }

    /** Opens an installer session, writes the verified file into it and commits. */
    private suspend fun startInstall(ready: UpdateState.Ready) {
        // Installing is set before the session exists, so a second install call finds no
        // confirmation and does nothing.
        if (!mutableState.compareAndSet(ready, UpdateState.Installing(ready.manifest))) return
        // The receiver uses this file to return to Ready when the user declines, and deletes it on
        // a final status.
        installFile = ready.file
        try {
            val installer = app.packageManager.packageInstaller
            val params =
                PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
                    setAppPackageName(app.packageName)
                    // The size lets the installer judge free space before any bytes are written.
                    setSize(ready.file.length())
                }
            val sessionId = installer.createSession(params)
            mutableState.value = UpdateState.Installing(ready.manifest, sessionId)
            // Recorded before commit; if the install never lands, the stored versionCode stays
            // above this build's and updatedTo stays null.
            preferences.recordInstallStarted(ready.manifest)
            installer.openSession(sessionId).use { session ->
                session.openWrite("base.apk", 0, ready.file.length()).use { out ->
                    ready.file.inputStream().use { it.copyTo(out) }
                    // fsync flushes the written bytes before commit.
                    session.fsync(out)
                }
                // sessionId as the request code gives each session its own PendingIntent;
                // FLAG_MUTABLE lets the installer add EXTRA_STATUS and EXTRA_INTENT to it.
                val status =
                    PendingIntent.getBroadcast(
                        app,
                        sessionId,
                        Intent(ACTION_INSTALL_STATUS).setPackage(app.packageName),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
                    )
                session.commit(status.intentSender)
            }
        } catch (e: SecurityException) {
            // A refused session maps to INSTALL_BLOCKED, and a failed copy to STORAGE; either
            // keeps the manifest for a retry.
            mutableState.value = UpdateState.Failed(UpdateFailure.INSTALL_BLOCKED, ready.manifest)
        } catch (e: IOException) {
            mutableState.value = UpdateState.Failed(UpdateFailure.STORAGE, ready.manifest)
        }
    }

    /** Runs [block], reporting its I/O failure as STORAGE. */
    private inline fun <T> storage(block: () -> T): T =
        try {
            block()
        } catch (e: IOException) {
            throw UpdateException(UpdateFailure.STORAGE)
        }

    /** GETs [url]; a 403/429 fails with RATE_LIMITED, any other non-2xx with OTHER. */
    private fun request(url: String): Response {
        // execute blocks, which is why every caller runs on the IO scope.
        val response = client.newCall(Request.Builder().url(url).header("User-Agent", femtoUserAgent).build()).execute()
        // The failed response is closed here because the caller's use block never receives it.
        if (!response.isSuccessful) {
            response.close()
            throw UpdateException(
                if (response.code == 403 || response.code == 429) UpdateFailure.RATE_LIMITED else UpdateFailure.OTHER,
            )
        }
        return response
    }

    /**
     * A plain IOException, such as a dropped download stream, counts as NETWORK; a step's own
     * UpdateException keeps its kind.
     */
    private fun failureOf(e: Exception): UpdateFailure =
        when (e) {
            is UpdateException -> e.failure
            is IOException -> UpdateFailure.NETWORK
            else -> UpdateFailure.OTHER
        }

    /** Takes the installer's session status: confirmation, success, or the failure kind. */
    private inner class InstallStatusReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Statuses that arrive while the state is not Installing are ignored.
            val installing = mutableState.value as? UpdateState.Installing ?: return
            val file = installFile
            // A missing status reads as STATUS_FAILURE, which installFailureOf maps to OTHER.
            val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
            mutableState.value =
                when (status) {
                    PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                        val confirm = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_INTENT, Intent::class.java)
                        // The state stays Installing with the dialog intent, which install()
                        // launches.
                        installing.copy(confirmation = confirm?.let(::InstallConfirmation))
                    }
                    // A declined confirmation returns to Ready with the same file, so installing
                    // again needs no new download.
                    PackageInstaller.STATUS_FAILURE_ABORTED ->
                        if (file != null) UpdateState.Ready(installing.manifest, file) else UpdateState.Failed(UpdateFailure.OTHER, installing.manifest)
                    else -> {
                        // On any final status, the file's deletion is passed to
                        // SettleInstallCleanup on the repository's scope.
                        scope.launch { SettleInstallCleanup { file?.delete() }(this) }
                        if (status == PackageInstaller.STATUS_SUCCESS) {
                            UpdateState.UpToDate
                        } else {
                            UpdateState.Failed(installFailureOf(status), installing.manifest)
                        }
                    }
                }
        }
    }

    /** Thrown inside a step to fail it with [failure]. */
    private class UpdateException(val failure: UpdateFailure) : Exception()

    companion object {
        /** How old the last check must be before the auto-check runs another. */
        const val AUTO_CHECK_INTERVAL_MS: Long = 24 * 60 * 60 * 1000L

        private const val ACTION_INSTALL_STATUS = "io.github.talrolix.femto.action.UPDATE_INSTALL_STATUS"

        /**
         * Volatile with the double check in get, so a thread outside the lock sees a fully built
         * instance.
         */
        @Volatile
        private var instance: UpdateRepository? = null

        /** The application's updater on [BuildConfig.UPDATE_FEED_BASE_URL], auto-checking per the setting. */
        fun get(context: Context): UpdateRepository =
            instance ?: synchronized(this) {
                // Only the instance made here starts the auto-check, once per process; one built
                // with the constructor does not.
                instance ?: UpdateRepository(context, BuildConfig.UPDATE_FEED_BASE_URL).also {
                    instance = it
                    it.startAutoCheck()
                }
            }

        /** The flow [select] picks from the application's updater, resolved on each collection. */
        fun <T> observe(context: Context, select: (UpdateRepository) -> Flow<T>): Flow<T> =
            flow { ObserveFlow(select, context)(this) }

        private fun installFailureOf(status: Int): UpdateFailure =
            when (status) {
                PackageInstaller.STATUS_FAILURE_BLOCKED -> UpdateFailure.INSTALL_BLOCKED
                PackageInstaller.STATUS_FAILURE_CONFLICT -> UpdateFailure.INSTALL_CONFLICT
                PackageInstaller.STATUS_FAILURE_STORAGE -> UpdateFailure.STORAGE
                // Both an invalid and an incompatible package count as VERIFY; any unlisted
                // status, such as plain STATUS_FAILURE, gives OTHER.
                PackageInstaller.STATUS_FAILURE_INVALID,
                PackageInstaller.STATUS_FAILURE_INCOMPATIBLE,
                -> UpdateFailure.VERIFY
                else -> UpdateFailure.OTHER
            }
    }
}
