package io.github.talrolix.femto.ui.home.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import io.github.talrolix.femto.data.display.DockPosition
import io.github.talrolix.femto.data.system.SystemStatus

/**
 * The black background given to each preview lets the dock be judged against a dark backdrop.
 */
@Composable
@Preview(name = "Primary Badge", showBackground = true, backgroundColor = 0xFF000000)
private fun DashboardDockPreviewPrimary() {
    // Sets every status field to a non-null value with updates available, so all the dock's labels
    // and the update count of 9 have data to show.
    DashboardDock(
        status =
            SystemStatus(
                piholeEnabled = true,
                piholeBlockedToday = 3,
                tailscaleActive = true,
                tailscaleDeviceCount = 4,
                syncthingRunning = true,
                scrutinyAllPassed = true,
                scrutinyTemperatureCelsius = 78,
                scrutinyHasReports = true,
                updateAvailable = true,
                updateCount = 9,
            ),
        onAction = {},
    )
}

@Composable
@Preview(name = "Secondary Badge", showBackground = true, backgroundColor = 0xFF000000)
private fun DashboardDockPreviewSecondary() {
    // Takes the same arguments as the primary preview, so any difference between the two comes
    // only from the preview name.
    DashboardDock(
        status =
            SystemStatus(
                piholeEnabled = true,
                piholeBlockedToday = 3,
                tailscaleActive = true,
                tailscaleDeviceCount = 4,
                syncthingRunning = true,
                scrutinyAllPassed = true,
                scrutinyTemperatureCelsius = 78,
                scrutinyHasReports = true,
                updateAvailable = true,
                updateCount = 9,
            ),
        onAction = {},
    )
}

@Composable
@Preview(
    name = "Sparse Status (empty labels suppressed)",
    showBackground = true,
    backgroundColor = 0xFF000000,
)
/**
 * Leaves the pihole fields null, the temperature null and the update count zero, so this preview
 * shows how the dock renders values that are absent rather than merely false.
 */
private fun DashboardDockPreviewSparse() {
    DashboardDock(
        status =
            SystemStatus(
                piholeEnabled = null,
                piholeBlockedToday = null,
                tailscaleActive = true,
                tailscaleDeviceCount = 2,
                syncthingRunning = true,
                scrutinyAllPassed = false,
                scrutinyTemperatureCelsius = null,
                scrutinyHasReports = false,
                updateAvailable = false,
                updateCount = 0,
            ),
        onAction = {},
    )
}

@Composable
@Preview(name = "Compact", showBackground = true, backgroundColor = 0xFF000000)
private fun DashboardDockPreviewCompact() {
    // Uses smaller counts, a lower temperature and no scrutiny reports, so the dock is seen with
    // lighter content than in the other previews.
    DashboardDock(
        status =
            SystemStatus(
                piholeEnabled = true,
                piholeBlockedToday = 2,
                tailscaleActive = true,
                tailscaleDeviceCount = 3,
                syncthingRunning = true,
                scrutinyAllPassed = true,
                scrutinyTemperatureCelsius = 55,
                scrutinyHasReports = false,
                updateAvailable = true,
                updateCount = 7,
            ),
        onAction = {},
    )
}

@Composable
@Preview(name = "Update Flagged (gif)", showBackground = true, backgroundColor = 0xFF000000)
private fun DashboardDockPreviewFlagged() {
    // Uses the same status as the primary preview and differs only in passing updatesFlagged =
    // true, so any visual change comes from that flag alone.
    DashboardDock(
        status =
            SystemStatus(
                piholeEnabled = true,
                piholeBlockedToday = 3,
                tailscaleActive = true,
                tailscaleDeviceCount = 4,
                syncthingRunning = true,
                scrutinyAllPassed = true,
                scrutinyTemperatureCelsius = 78,
                scrutinyHasReports = true,
                updateAvailable = true,
                updateCount = 9,
            ),
        updatesFlagged = true,
        onAction = {},
    )
}

@Composable
@Preview(
    name = "Left Position (badge mirrored)",
    showBackground = true,
    backgroundColor = 0xFF000000,
)
private fun DashboardDockPreviewLeft() {
    // Uses the same status as the primary preview and differs only in passing DockPosition.LEFT,
    // so the two can be compared side by side to check the mirrored layout.
    DashboardDock(
        status =
            SystemStatus(
                piholeEnabled = true,
                piholeBlockedToday = 3,
                tailscaleActive = true,
                tailscaleDeviceCount = 4,
                syncthingRunning = true,
                scrutinyAllPassed = true,
                scrutinyTemperatureCelsius = 78,
                scrutinyHasReports = true,
                updateAvailable = true,
                updateCount = 9,
            ),
        position = DockPosition.LEFT,
        onAction = {},
    )
}
