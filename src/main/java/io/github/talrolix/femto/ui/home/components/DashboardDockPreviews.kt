/*
 * Renders the DashboardDock composable for Android Studio previews with hand-built SystemStatus
 * values on a black background, so its layout can be checked without live device data. Each
 * preview calls DashboardDock directly with a no-op onAction, so taps in a preview do nothing. The
 * previews differ only in the status fields and in the optional updatesFlagged and position
 * arguments. Any argument a preview leaves out takes DashboardDock's own default.
 */
package io.github.talrolix.femto.ui.home.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import io.github.talrolix.femto.data.display.DockPosition
import io.github.talrolix.femto.data.system.SystemStatus

/**
 * These status values are the baseline, and the secondary, flagged and left previews repeat them
 * field for field.
 */
@Composable
@Preview(name = "Primary Badge", showBackground = true, backgroundColor = 0xFF000000)
private fun DashboardDockPreviewPrimary() {
    // Sets every status field to a non-null, connected value, so all the dock's items have data to
    // show.
    DashboardDock(
        status =
            SystemStatus(
                cellConnected = true,
                cellLevel = 4,
                wifiConnected = true,
                wifiLevel = 3,
                bluetoothEnabled = true,
                bluetoothConnected = true,
                batteryPercent = 82,
                batteryCharging = false,
                gpsFixed = true,
                gpsSatellites = 9,
            ),
        onAction = {},
    )
}

@Composable
@Preview(name = "Secondary Badge", showBackground = true, backgroundColor = 0xFF000000)
private fun DashboardDockPreviewSecondary() {
    // Passes exactly the same arguments as the primary preview, so the two render identically
    // unless DashboardDock itself tells them apart.
    DashboardDock(
        status =
            SystemStatus(
                cellConnected = true,
                cellLevel = 4,
                wifiConnected = true,
                wifiLevel = 3,
                bluetoothEnabled = true,
                bluetoothConnected = true,
                batteryPercent = 82,
                batteryCharging = false,
                gpsFixed = true,
                gpsSatellites = 9,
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
 * Leaves the cellular level and the battery percent null and everything disconnected, so this
 * preview shows how the dock renders values that are absent rather than merely false.
 */
private fun DashboardDockPreviewSparse() {
    // The Wi-Fi level and satellite count are given as zero rather than null, so this preview
    // shows both kinds of empty value at once, next to the two null fields.
    DashboardDock(
        status =
            SystemStatus(
                cellConnected = false,
                cellLevel = null,
                wifiConnected = false,
                wifiLevel = 0,
                bluetoothEnabled = false,
                bluetoothConnected = false,
                batteryPercent = null,
                batteryCharging = false,
                gpsFixed = false,
                gpsSatellites = 0,
            ),
        onAction = {},
    )
}

/**
 * This is the only preview with Bluetooth enabled but not connected, which shows that in-between
 * state.
 */
@Composable
@Preview(name = "Compact", showBackground = true, backgroundColor = 0xFF000000)
private fun DashboardDockPreviewCompact() {
    // Uses lower levels, a charging battery and fewer satellites, so the dock is seen with lighter
    // content than in the other previews.
    DashboardDock(
        status =
            SystemStatus(
                cellConnected = true,
                cellLevel = 2,
                wifiConnected = true,
                wifiLevel = 1,
                bluetoothEnabled = true,
                bluetoothConnected = false,
                batteryPercent = 35,
                batteryCharging = true,
                gpsFixed = true,
                gpsSatellites = 7,
            ),
        onAction = {},
    )
}

@Composable
@Preview(name = "Update Flagged (gif)", showBackground = true, backgroundColor = 0xFF000000)
private fun DashboardDockPreviewFlagged() {
    // The status matches the primary preview, so updatesFlagged = true is the only change and any
    // visual difference comes from that flag alone.
    DashboardDock(
        status =
            SystemStatus(
                cellConnected = true,
                cellLevel = 4,
                wifiConnected = true,
                wifiLevel = 3,
                bluetoothEnabled = true,
                bluetoothConnected = true,
                batteryPercent = 82,
                batteryCharging = false,
                gpsFixed = true,
                gpsSatellites = 9,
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
    // The status matches the primary preview, and DockPosition.LEFT is the only added argument,
    // which isolates how the dock lays out when placed on the left.
    DashboardDock(
        status =
            SystemStatus(
                cellConnected = true,
                cellLevel = 4,
                wifiConnected = true,
                wifiLevel = 3,
                bluetoothEnabled = true,
                bluetoothConnected = true,
                batteryPercent = 82,
                batteryCharging = false,
                gpsFixed = true,
                gpsSatellites = 9,
            ),
        position = DockPosition.LEFT,
        onAction = {},
    )
}
