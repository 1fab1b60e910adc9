package io.github.talrolix.femto.ui.drawer

import io.github.talrolix.femto.data.apps.AppEntry

/** UI state for the app drawer. */
sealed interface AppDrawerUiState {
    /** The app list is loading. */
    data object Loading : AppDrawerUiState

    /** The drawer is ready to show apps. */
    data class Content(val apps: List<AppEntry>, val recentApps: List<AppEntry> = emptyList()) : AppDrawerUiState

    /** The app list could not be loaded. */
    data object Error : AppDrawerUiState
}
