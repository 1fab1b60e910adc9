package io.github.talrolix.femto.data.update

/** Whether the updater is at rest, so a check may start (not while busy or disabled). */
fun UpdateState.isResting(): Boolean =
    when (this) {
        is UpdateState.Idle,
        is UpdateState.UpToDate,
        is UpdateState.Available,
        is UpdateState.Failed,
        -> true
        is UpdateState.Disabled,
        is UpdateState.Checking,
        is UpdateState.Downloading,
        is UpdateState.Ready,
        is UpdateState.Installing,
        -> false
    }

/** The release this state offers (found, downloading, downloaded, installing or failed on), or null. */
fun UpdateState.offeredManifestOrNull(): UpdateManifest? =
    when (this) {
        is UpdateState.Available -> manifest
        is UpdateState.Downloading -> manifest
        is UpdateState.Ready -> manifest
        is UpdateState.Installing -> manifest
        is UpdateState.Failed -> manifest
        is UpdateState.Idle,
        is UpdateState.Disabled,
        is UpdateState.Checking,
        is UpdateState.UpToDate,
        -> null
    }

/** Argument form of [UpdateState.offeredManifestOrNull]. */
@JvmName("offeredManifestOrNullOf")
fun offeredManifestOrNull(state: UpdateState): UpdateManifest? = state.offeredManifestOrNull()

/**
 * True for exactly the states that carry a manifest: Available, Downloading, Ready, Installing and
 * Failed. Failed counts too, so a release that failed still shows as offered.
 */
fun UpdateState.offersUpdate(): Boolean = offeredManifestOrNull() != null
