/*
 * Contract for stored dock layout settings. The order and hidden set of navigation entries and of
 * status entries are exposed as Flows, and changed through suspend functions that must be called
 * from a coroutine.
 */
package io.github.talrolix.femto.data.dock

import kotlinx.coroutines.flow.Flow

interface DockSettingsStore {
    val navOrder: Flow<List<DockNavId>>
    val navHidden: Flow<Set<DockNavId>>
    val statusOrder: Flow<List<DockStatusId>>
    val statusHidden: Flow<Set<DockStatusId>>

    suspend fun setNavOrder(value: List<DockNavId>)

    suspend fun setStatusOrder(value: List<DockStatusId>)

    suspend fun toggleNavHidden(id: DockNavId)

    suspend fun toggleStatusHidden(id: DockStatusId)

    suspend fun setStatusClusterVisible(visible: Boolean)

    /**
     * The contract does not fix what values direction may take.
     */
    suspend fun moveNav(
        id: DockNavId,
        direction: Int,
    )

    suspend fun moveStatus(
        id: DockStatusId,
        direction: Int,
    )

    suspend fun resetToDefaults()
}
