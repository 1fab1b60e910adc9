package io.github.talrolix.femto.ui.drawer.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The bubble showing the letter held on the alphabet rail. */
@Composable
internal fun FloatingLetterIndicator(
    letter: String,
    modifier: Modifier = Modifier,
) {
    // The 96.dp size is fixed, so every key gets the same circle. The caller's modifier only
    // places it.
    Box(
        modifier = modifier
            .size(96.dp)
            .background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // displayMedium is sized for a single character inside the 96.dp circle.
        Text(
            text = letter,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            style = MaterialTheme.typography.displayMedium,
        )
    }
}
