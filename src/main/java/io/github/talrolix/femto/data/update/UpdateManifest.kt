package io.github.talrolix.femto.data.update

import kotlinx.serialization.Serializable

/**
 * The release the feed describes: its version and the APK to fetch. The screen shows
 * [versionName] and the APK's [Apk.size].
 */
@Serializable
data class UpdateManifest(
    val versionCode: Int,
    val versionName: String,
    val apk: Apk,
) {
    /** The APK download: where it is, how many bytes, and its SHA-256 (hex). */
    @Serializable
    data class Apk(
        val url: String,
        val size: Long,
        val sha256: String,
    )
}
