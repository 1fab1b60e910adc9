package io.github.talrolix.femto.ui.licenses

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

/**
 * Bottom-sheet host for the licenses screen: a [ModalBottomSheet] with a height derived from
 * the shared drawer height fraction, and an immersive-mode effect applied while it is shown.
 *
 * @param onDismiss Called when the sheet is dismissed or the screen navigates back.
 * @param fullscreen Whether immersive mode is active for the current entry.
 * @param modifier Modifier applied to the [ModalBottomSheet].
 */
@Composable
fun LicensesSheet(
    onDismiss: () -> Unit,
    fullscreen: Boolean,
    modifier: Modifier = Modifier,
) {
    // The fixed height keeps the sheet from collapsing or jumping while the list is still loading
    // and empty.
    val sheetHeight = rememberSheetHeight(FemtoDimens.drawerSheetHeightFraction)
    // Skipping the partially expanded state makes the sheet open fully at once, so the whole
    // fixed-height content is visible.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        // Called inside the sheet content so the immersive setting applies to the sheet's own
        // window while it is shown.
        ImmersiveSheetEffect(fullscreen)
        Box(
            modifier = Modifier.fillMaxWidth().height(sheetHeight),
            contentAlignment = Alignment.TopStart,
        ) {
            // Back from the screen reuses onDismiss, so both paths close the sheet the same way.
            ModalSheetHost { LicensesRoute(onBack = onDismiss) }
        }
    }
}
