/*
 * Checks whether the app holds the RECORD_AUDIO runtime permission, as a Context extension or as a
 * plain function.
 */
package io.github.talrolix.femto.data.common

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * True only when the grant state equals PERMISSION_GRANTED.
 */
fun Context.hasRecordAudioPermission(): Boolean =
    ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

/** Argument form of [Context.hasRecordAudioPermission]. */
@JvmName("hasRecordAudioPermissionOf")
fun hasRecordAudioPermission(context: Context): Boolean = context.hasRecordAudioPermission()
