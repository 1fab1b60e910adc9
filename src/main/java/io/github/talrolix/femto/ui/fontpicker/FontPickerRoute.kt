/*
 * Wires the font picker screen to a ViewModel kept per slot: UI state flows from the ViewModel
 * into FontPickerScreen, and user actions flow back through onAction.
 */
package io.github.talrolix.femto.ui.fontpicker

import android.app.Application
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import io.github.talrolix.femto.data.fonts.FontSlot

/**
 * フォントピッカーの接合点。引数は**生の [FontSlot]** のみ。ViewModel はスロットごとの
 * キーで取得し、バックは [BackHandler] で pop する。
 */
@Composable
fun FontPickerRoute(
    slot: FontSlot,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val application = LocalContext.current.applicationContext as Application
    // The key embeds the slot's string form, so slots that print differently get separate
    // ViewModels; the factory is used only when that key has none.
    val viewModel: FontPickerViewModel =
        viewModel(
            key = "font-picker-$slot",
            factory = FontPickerViewModelFactory(application, slot),
        )
    // Collection pauses while the lifecycle is below STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // A list that failed to load is tried again on each opening.
    LaunchedEffect(viewModel) { viewModel.loadCatalog() }

    // System back presses go to onBack while this route is composed.
    BackHandler(onBack = onBack)

    // ラムダを remember して、リコンポーズ間で同じインスタンスを保つ。
    val onAction = remember(viewModel) { viewModel::onAction }
    FontPickerScreen(uiState, onAction, onBack, modifier)
}
