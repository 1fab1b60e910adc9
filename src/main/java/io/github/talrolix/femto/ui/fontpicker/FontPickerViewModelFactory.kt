/*
 * Builds a FontPickerViewModel bound to one slot for ViewModelProvider, whatever class or extras
 * are asked for.
 */
package io.github.talrolix.femto.ui.fontpicker

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import io.github.talrolix.femto.data.fonts.FontSlot

class FontPickerViewModelFactory(
    private val application: Application,
    private val slot: FontSlot,
) : ViewModelProvider.Factory {
    /**
     * The cast is not checked at runtime, because of type erasure.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras,
    ): T = FontPickerViewModel(application, slot) as T
}
