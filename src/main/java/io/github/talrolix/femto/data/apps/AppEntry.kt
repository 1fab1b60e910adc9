package io.github.talrolix.femto.data.apps

import android.content.ComponentName
import android.graphics.Bitmap

/**
 * One launchable activity as the drawer shows it.
 *
 * @property componentName the activity; its `flattenToString()` form keys pins, hidden apps and recents.
 * @property label the user-visible label.
 * @property icon the launcher icon, drawn into a bitmap once at load time.
 */
data class AppEntry(
    val componentName: ComponentName,
    val label: String,
    val icon: Bitmap,
)
