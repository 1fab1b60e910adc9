/*
 * Shows the font picker for one font slot in a modal bottom sheet that skips the partly expanded
 * state and opens fully. The content is a box of fixed height, computed by rememberSheetHeight
 * from a fraction in FemtoDimens. That box hosts FontPickerRoute inside ModalSheetHost. The same
 * onDismiss callback handles the sheet's dismiss request and is also given to the route.
 */
package io.github.talrolix.femto.ui.fontpicker

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import io.github.talrolix.femto.data.fonts.FontSlot
import io.github.talrolix.femto.ui.common.ImmersiveSheetEffect
import io.github.talrolix.femto.ui.common.ModalSheetHost
import io.github.talrolix.femto.ui.common.rememberSheetHeight
import io.github.talrolix.femto.ui.theme.FemtoDimens

/** The font picker as a modal bottom sheet. */
@Composable
fun FontPickerSheet(
    slot: FontSlot,
    onDismiss: () -> Unit,
    fullscreen: Boolean,
    modifier: Modifier = Modifier,
) {
    // The height comes from a fraction rather than from the content, so the sheet's size does not
    // follow the length of the font list.
    val sheetHeight = rememberSheetHeight(FemtoDimens.fontPickerSheetHeightFraction)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        ImmersiveSheetEffect(fullscreen = fullscreen)
        Box(
            modifier = Modifier.fillMaxWidth().height(sheetHeight),
            contentAlignment = Alignment.TopStart,
        ) {
            ModalSheetHost { FontPickerRoute(slot, onDismiss) }
        }
    }
}
