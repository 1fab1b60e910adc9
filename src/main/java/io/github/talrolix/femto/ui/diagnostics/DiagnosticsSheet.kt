/*
 * Shows the diagnostics route in a modal bottom sheet of fixed height. Dismissing the sheet and
 * going back from inside the route both call the same onDismiss callback.
 */
package io.github.talrolix.femto.ui.diagnostics

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import io.github.talrolix.femto.ui.common.ImmersiveSheetEffect
import io.github.talrolix.femto.ui.common.ModalSheetHost
import io.github.talrolix.femto.ui.common.rememberSheetHeight
import io.github.talrolix.femto.ui.theme.FemtoDimens

@Composable
fun DiagnosticsSheet(onDismiss: () -> Unit, fullscreen: Boolean, modifier: Modifier = Modifier) {
    val sheetHeight = rememberSheetHeight(FemtoDimens.drawerSheetHeightFraction)
    // skipPartiallyExpanded makes the sheet open straight to full expansion without stopping at a
    // half-height state.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        modifier = modifier,
    ) {
        // Passes the caller's fullscreen flag to the sheet's immersive handling.
        ImmersiveSheetEffect(fullscreen)
        Box(
            modifier = Modifier.fillMaxWidth().height(sheetHeight),
            contentAlignment = Alignment.TopStart,
        ) {
            // onBack reuses onDismiss, so leaving the route closes the sheet.
            ModalSheetHost { DiagnosticsRoute(onBack = onDismiss) }
        }
    }
}
