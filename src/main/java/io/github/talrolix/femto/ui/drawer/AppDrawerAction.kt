/*
 * A sealed set of drawer actions lets a `when` cover every case; three carry the target's
 * ComponentName, while Refresh is a data-free singleton.
 */
package io.github.talrolix.femto.ui.drawer

import android.content.ComponentName

internal sealed interface AppDrawerAction {

    data class Launch(val componentName: ComponentName) : AppDrawerAction

    data class RequestUninstall(val componentName: ComponentName) : AppDrawerAction

    data class OpenAppInfo(val componentName: ComponentName) : AppDrawerAction

    data object Refresh : AppDrawerAction
}
