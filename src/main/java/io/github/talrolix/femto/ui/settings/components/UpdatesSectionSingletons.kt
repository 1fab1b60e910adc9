package io.github.talrolix.femto.ui.settings.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.composables.icons.lucide.CircleCheck
import com.composables.icons.lucide.Lucide
import io.github.talrolix.femto.ui.theme.FemtoDimens
import io.github.talrolix.femto.ui.theme.FemtoIcon

/** Check-mark icon slot, inline-sized and tinted with the primary colour. */
internal val updatesCircleCheckIcon: @Composable () -> Unit = {
    FemtoIcon(
        imageVector = Lucide.CircleCheck,
        contentDescription = null,
        modifier =
            Modifier.size(FemtoDimens.inlineIconSize),
        tint = MaterialTheme.colorScheme.primary,
    )
}
