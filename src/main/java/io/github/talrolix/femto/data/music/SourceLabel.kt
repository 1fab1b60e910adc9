package io.github.talrolix.femto.data.music

import android.content.pm.PackageManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/** The label of the app [packageName], or the package name when the app is not found. */
@Composable
fun sourceLabel(packageName: String): String {
    val packageManager = LocalContext.current.packageManager
    return remember(packageManager, packageName) {
        try {
            packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            packageName
        }
    }
}
